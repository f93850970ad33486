/*
 * Keeps a registry of monitoring queries: SQL queries as MonQueryLuw, and REST queries as
 * MonQueryJmon kept separately per JmonType. Each query is filed both by its id and under a named
 * group. Callers add queries through the addDemand, addMon, addMonGroup and jmonAdd overloads.
 * These normalize or check their inputs so that each SQL query carries one text per Db2Vers value,
 * then pass them to a shared helper that validates, creates the group on first use and claims the
 * id. One id set spans both kinds, so an id can be registered only once, whatever its kind or
 * group. Lookups keep demand queries apart from the rest, and SQL removal deletes emptied groups
 * other than the five created up front. Each map is guarded by synchronizing on that map itself.
 */
package com.ibm.datatools.rtmon.engine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Stores all monitoring queries, both LUW SQL and JMON REST
 */
public class QueryVault {

    /**
     * Prefix of every trace line and of every exception message raised here.
     */
    private static final String _class = "QueryVault::";
    /**
     * Number of Db2Vers constants; every per-version text array and row 0 of per-version
     * post-delta formulas must have exactly this many entries.
     */
    private static final int DB2_VERSIONS = Db2Vers.values().length;
    /**
     * Group for on-demand queries; getMonQuery and getMonQueryIds treat its members as not being
     * monitoring queries. All five group ids start with RESERVED_ID_PREFIX, yet ordinary callers
     * can add to them because the constructor creates them up front, and the prefix test only
     * applies when a new group is created.
     */
    final static String GROUP_ID_DEMAND = "rtmonDemand";
    final static String GROUP_ID_MON = "rtmonMon";
    public final static String GROUP_ID_PERSIST_ONLY = "rtmonPersistOnly";
    public final static String GROUP_ID_DPF_PERSIST_ONLY = "rtmonDpfPersistOnly";
    public final static String GROUP_ID_PER_MEMBER = "rtmonPerMember";
    /**
     * Query ids, and ids of newly created groups, that begin with this prefix are refused unless
     * the internal flag is set; the JMON path refuses them always.
     */
    private static final String RESERVED_ID_PREFIX = "rtmon";

    /**
     * Every registered query id, LUW and JMON alike; a successful add to this set is the final
     * duplicate check, so an id cannot be reused across kinds or groups.
     */
    private final HashSet<String> _queryIdsAll;
    /**
     * LUW queries by id, whatever their group; kept in step with _queryIdsAll and the group maps
     * by the add helpers and removeMonGroupQuery.
     */
    private final HashMap<String, MonQueryLuw> _queryIdsLuw;
    /**
     * LUW group id to that group's id-to-query map; the five constant groups are created in the
     * constructor and are never deleted by removeMonGroupQuery.
     */
    private final HashMap<String, HashMap<String, MonQueryLuw>> _queryGroupsLuw;
    /**
     * Indexed by JmonType ordinal, each slot a HashMap from id to MonQueryJmon; held as Object[]
     * because Java cannot create arrays of a parameterized type, so every access casts back.
     */
    private final Object[] _queryIdsJmon;
    /**
     * Indexed by JmonType ordinal, each slot a HashMap from group id to id-to-query map; only the
     * demand and mon groups exist at start.
     */
    private final Object[] _queryGroupsJmon;
    /**
     * Used here only for its trace log.
     */
    private RtmonEngine _rtmonEngine;

    /**
     * Load factor 2.0 lets each table hold twice its capacity before it resizes, e.g. 128 entries
     * for capacity 64. All five LUW constant groups, and for each JmonType the demand and mon
     * groups, are created here, so later lookups of those groups never return null.
     */
    QueryVault(RtmonEngine rtmonEngine) {
        _queryIdsAll = new HashSet<String>(64, 2.0f);
        _queryIdsLuw = new HashMap<String, MonQueryLuw>(64, 2.0f);
        _queryGroupsLuw = new HashMap<String, HashMap<String, MonQueryLuw>>(16, 2.0f);
        _queryIdsJmon = new Object[JmonType.values().length];
        _queryGroupsJmon = new Object[JmonType.values().length];

        _rtmonEngine = rtmonEngine;

        HashMap<String, MonQueryLuw> queryGroupLuw = new HashMap<String, MonQueryLuw>(16, 2.0f);
        _queryGroupsLuw.put(GROUP_ID_DEMAND, queryGroupLuw);
        queryGroupLuw = new HashMap<String, MonQueryLuw>(16, 2.0f);
        _queryGroupsLuw.put(GROUP_ID_MON, queryGroupLuw);
        queryGroupLuw = new HashMap<String, MonQueryLuw>(16, 2.0f);
        _queryGroupsLuw.put(GROUP_ID_PERSIST_ONLY, queryGroupLuw);
        queryGroupLuw = new HashMap<String, MonQueryLuw>(16, 2.0f);
        _queryGroupsLuw.put(GROUP_ID_DPF_PERSIST_ONLY, queryGroupLuw);
        queryGroupLuw = new HashMap<String, MonQueryLuw>(16, 2.0f);
        _queryGroupsLuw.put(GROUP_ID_PER_MEMBER, queryGroupLuw);

        // One id map and one group map per JmonType, each group map seeded with the demand and mon
        // groups.
        for (int idx = 0; idx < JmonType.values().length; idx++) {
            _queryIdsJmon[idx] = new HashMap<String, MonQueryJmon>(16, 2.0f);
            _queryGroupsJmon[idx] = new HashMap<String, HashMap<String, MonQueryJmon>>(16, 2.0f);
            HashMap<String, MonQueryJmon> queryGroupJmon = new HashMap<String, MonQueryJmon>(16, 2.0f);
            ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[idx]).put(GROUP_ID_DEMAND, queryGroupJmon);
            queryGroupJmon = new HashMap<String, MonQueryJmon>(16, 2.0f);
            ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[idx]).put(GROUP_ID_MON, queryGroupJmon);
        }
    }

    /**
     * Registers an SQL query in the demand group, with queryText used for every Db2Vers value and
     * for the no-env texts alike; throws RtmonException on an empty, duplicate or reserved-prefix
     * id or on null roles.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String queryText)
        throws RtmonException {
        String _method = _class + "addDemandQuery 1: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryText, false);
    }

    /**
     * Single-text demand form plus post-delta columns, where each column's one formula is copied
     * to every Db2Vers value.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String queryText, 
            ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas)
            throws RtmonException {
        String _method = _class + "addDemandQuery 1.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * queryTexts must hold one entry per Db2Vers value; null entries are allowed but not all of
     * them, and the same array also serves as the no-env texts.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts) 
        throws RtmonException {
        String _method = _class + "addDemandQuery 2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryTexts, false);
    }

    /**
     * Per-version texts plus post-delta columns, where postDeltaFormulas[i] holds the per-version
     * formulas of column i.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, 
            ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
            throws RtmonException {
        String _method = _class + "addDemandQuery 2.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Adds a second per-version array, queryTextsNoEnvGetDb2, which is validated by the same rules
     * as queryTexts and stored alongside it.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2)
        throws RtmonException {
        String _method = _class + "addDemandQuery 3: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, false);
    }

    /**
     * Among the demand forms, the only one whose post-delta arrays pass through
     * validatePostDeltaColumns: they must be non-empty, of equal length, and have formula rows
     * sized to DB2_VERSIONS.
     */
    void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2, 
            ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
            throws RtmonException {
        String _method = _class + "addDemandQuery 3.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    // not subject to the restriction on reserved prefixes in queryId
    void addDemandQueryInternal(String queryId, ColRole[] roles, String queryText)
        throws RtmonException {
        // Passing internal=true would also allow creating a reserved-prefix group, but the target
        // here is always the demand group, which already exists.
        String _method = "addDemandQueryInternal: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        addQueryHelper(GROUP_ID_DEMAND, queryId, roles, queryText, true);
    }

    /**
     * Files the query under groupId, creating that group on first use. A new groupId must be
     * non-empty and must not start with the reserved prefix; existing groups such as the
     * persist-only and per-member ones are accepted.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String queryText)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 1: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryText, false);
    }

    /**
     * Mon-group form of the single-text post-delta add; the group rules of the plain mon-group
     * form apply.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String queryText,
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 1.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Per-version texts into an arbitrary group; the same array also serves as the no-env texts.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryTexts, false);
    }

    /**
     * Per-version texts and per-version post-delta formulas into an arbitrary group.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 2.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Separate normal and no-env per-version texts into an arbitrary group, each array validated
     * on its own.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 3: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, false);
    }

    /**
     * Among the mon-group forms, the only one that checks post-delta array lengths through
     * validatePostDeltaColumns.
     */
    void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2,
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonGroupQuery 3.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + groupId + " " + queryId);
        
        addQueryHelper(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Registers in the mon group, so getMonQuery and getMonQueryIds can return it.
     */
    void addMonQuery(String queryId, ColRole[] roles, String queryText)
        throws RtmonException {
        String _method = _class + "addMonQuery 1: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryText, false);
    }

    /**
     * Mon-group form of the single-text post-delta add.
     */
    void addMonQuery(String queryId, ColRole[] roles, String queryText,
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonQuery 1.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Per-version texts into the mon group, reused as the no-env texts.
     */
    void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts)
        throws RtmonException {
        String _method = _class + "addMonQuery 2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryTexts, false);
    }

    /**
     * Per-version texts and per-version post-delta formulas into the mon group.
     */
    void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts, 
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonQuery 2.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Separate normal and no-env per-version texts into the mon group.
     */
    void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2)
        throws RtmonException {
        String _method = _class + "addMonQuery 3: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, false);
    }

    /**
     * Mon-group form whose post-delta arrays are length-checked by validatePostDeltaColumns.
     */
    void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2, 
                          ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas)
        throws RtmonException {
        String _method = _class + "addMonQuery 3.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        addQueryHelper(GROUP_ID_MON, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas, false);
    }

    /**
     * Checks the single text, then copies the same reference into every Db2Vers slot; that one
     * array is passed as both the normal and the no-env texts. Example with three Db2Vers values:
     * "X" becomes {"X","X","X"}.
     */
    void addQueryHelper(String groupId, String queryId, ColRole[] roles, String queryText, boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 1: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryText(queryText);

        String[] queryTexts = new String[DB2_VERSIONS];
        for (int vers = 0; vers < DB2_VERSIONS; vers++)
            queryTexts[vers] = queryText;

        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTexts, internal);
    }

    /**
     * Only postDeltaFormulas is checked here, for null or empty; the roles and columns go to
     * MonQueryLuw as given.
     */
    void addQueryHelper(String groupId, String queryId, ColRole[] roles, String queryText,
                        ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas, boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 1.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryText(queryText);
        validatePostDeltaFormulas(postDeltaFormulas);

        String[] queryTexts = new String[DB2_VERSIONS];
        for (int vers = 0; vers < DB2_VERSIONS; vers++)
            queryTexts[vers] = queryText;

        // Widens each formula to one per version: {"a","b"} with three Db2Vers values becomes
        // {{"a","a","a"},{"b","b","b"}}, the same shape that callers of the per-version forms
        // supply.
        String[][] postDeltaFormulas_vers = new String[postDeltaFormulas.length][DB2_VERSIONS];
        for (int i = 0; i < postDeltaFormulas.length; i++) {
            for (int vers = 0; vers < DB2_VERSIONS; vers++){
                postDeltaFormulas_vers[i][vers] = postDeltaFormulas[i];
            }
        }

        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTexts,
                             postDeltaRoles, postDeltaColumns, postDeltaFormulas_vers, internal);
    }

    /**
     * Array form: the texts must pass validateQueryTexts, and are then reused as the no-env texts.
     */
    private void addQueryHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryTexts(queryId, queryTexts, "queryTexts");
        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTexts, internal);
    }

    /**
     * Validates only the texts; the post-delta arrays are forwarded as given.
     */
    private void addQueryHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                        ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas, boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 2.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryTexts(queryId, queryTexts, "queryTexts");
        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTexts, 
                                postDeltaRoles, postDeltaColumns, postDeltaFormulas, internal);
    }

    /**
     * The two arrays are validated separately, so each needs DB2_VERSIONS entries and at least one
     * non-null entry.
     */
    private void addQueryHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                                String[] queryTextsNoEnvGetDb2, boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 3: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryTexts(queryId, queryTexts, "queryTexts");
        validateQueryTexts(queryId, queryTextsNoEnvGetDb2, "queryTextsNoEnvGetDb2");
        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, internal);
    }

    /**
     * Validates both text arrays and the post-delta arrays before handing everything on.
     */
    private void addQueryHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                                String[] queryTextsNoEnvGetDb2, 
                                ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas,
                                boolean internal)
        throws RtmonException {
        String _method = _class + "addQueryHelper 3.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_method + queryId);
        
        validateQueryTexts(queryId, queryTexts, "queryTexts");
        validateQueryTexts(queryId, queryTextsNoEnvGetDb2, "queryTextsNoEnvGetDb2");
        validatePostDeltaColumns(queryId, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
        addQueryHelperHelper(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, 
                                postDeltaRoles, postDeltaColumns, postDeltaFormulas, internal);
    }

    /**
     * Shared end point of the LUW adds. Checks run in this order: non-empty group and id, id not
     * yet taken, reserved prefix, non-null roles. The group is then fetched or created and the
     * query built. The query is placed in its group and in the id index only after the id has been
     * claimed in _queryIdsAll.
     */
    private void addQueryHelperHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                                      String[] queryTextsNoEnvGetDb2, boolean internal)
        throws RtmonException {
        String _method = "addQueryHelperHelper: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        validateGroupId(groupId);
        validateQueryId(queryId);

        // Early check, so a known duplicate fails before any group is created or query built; the
        // add below repeats it atomically.
        synchronized (_queryIdsAll) {
            if (_queryIdsAll.contains(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + "' already defined");
        }

        // Runs after the duplicate check, so a taken id with the reserved prefix is reported as
        // already defined.
        if (!internal && queryId.startsWith(RESERVED_ID_PREFIX))
            throw new RtmonException(_class +  _method + "queryId '" + queryId +
                                     "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

        if (roles == null)
            throw new RtmonException(_class + _method + "roles null");

        HashMap<String, MonQueryLuw> queryGroup;
        // Lookup and creation share one lock, so two threads adding to the same new group get the
        // same map. An existing group, including any reserved-prefix constant, skips the prefix
        // test.
        synchronized (_queryGroupsLuw) {
            queryGroup = _queryGroupsLuw.get(groupId);
            if (queryGroup == null) {
                if (!internal && groupId.startsWith(RESERVED_ID_PREFIX))
                    throw new RtmonException(_class + _method + "groupId '" + groupId +
                                             "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

                queryGroup = new HashMap<String, MonQueryLuw>(16, 2.0f);
                _queryGroupsLuw.put(groupId, queryGroup);
            }
        }

        MonQueryLuw monQuery = new MonQueryLuw(queryId, roles, queryTexts, queryTextsNoEnvGetDb2);

        // add returns false if another thread registered the id since the early check; this is the
        // check that guarantees uniqueness.
        synchronized (_queryIdsAll) {
            if (!_queryIdsAll.add(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + "' already defined");
        }

        // The group map and the id map are updated under separate locks, so a reader can briefly
        // see the query in its group before it appears in _queryIdsLuw.
        synchronized (queryGroup) {
            queryGroup.put(queryId, monQuery);
        }

        synchronized (_queryIdsLuw) {
            _queryIdsLuw.put(queryId, monQuery);
        }
    }

    /**
     * Mirror of the other helper, with the post-delta arrays forwarded to the MonQueryLuw
     * constructor; the same check order and locking apply.
     */
    private void addQueryHelperHelper(String groupId, String queryId, ColRole[] roles, String[] queryTexts, 
                                        String[] queryTextsNoEnvGetDb2,
                                        ColRole[] postDeltaRoles, String[] postDeltaColumns, 
                                        String[][] postDeltaFormulas, boolean internal)
        throws RtmonException {
        String _method = "addQueryHelperHelper 1.2: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        validateGroupId(groupId);
        validateQueryId(queryId);

        synchronized (_queryIdsAll) {
            if (_queryIdsAll.contains(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + 
                                        "' already defined");
        }

        if (!internal && queryId.startsWith(RESERVED_ID_PREFIX))
            throw new RtmonException(_class +  _method + "queryId '" + queryId +
                                    "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

        if (roles == null)
            throw new RtmonException(_class + _method + "roles null");

        HashMap<String, MonQueryLuw> queryGroup;
        synchronized (_queryGroupsLuw) {
            queryGroup = _queryGroupsLuw.get(groupId);
            if (queryGroup == null) {
                if (!internal && groupId.startsWith(RESERVED_ID_PREFIX))
                    throw new RtmonException(_class + _method + "groupId '" + groupId +
                                             "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

                queryGroup = new HashMap<String, MonQueryLuw>(16, 2.0f);
                _queryGroupsLuw.put(groupId, queryGroup);
            }
        }

        MonQueryLuw monQuery = new MonQueryLuw(queryId, roles, queryTexts, queryTextsNoEnvGetDb2, 
                                                postDeltaRoles, postDeltaColumns, postDeltaFormulas);

        synchronized (_queryIdsAll) {
            if (!_queryIdsAll.add(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + 
                                        "' already defined");
        }

        synchronized (queryGroup) {
            queryGroup.put(queryId, monQuery);
        }

        synchronized (_queryIdsLuw) {
            _queryIdsLuw.put(queryId, monQuery);
        }
    }

    /**
     * Searches the LUW demand group, then each JmonType's demand group in ordinal order, and
     * returns the first match or null. The demand groups are never null here, because the
     * constructor makes them and no method here deletes them.
     */
    MonQueryAbstract getDemandQuery(String queryId)
        {
        String _method = "getDemandQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        MonQueryAbstract monQuery;

        HashMap<String, MonQueryLuw> queryGroupLuw = luwGetQueryGroup(GROUP_ID_DEMAND);
        synchronized (queryGroupLuw) {
            monQuery = queryGroupLuw.get(queryId);
        }
        if (monQuery != null)
            return monQuery;

        for (JmonType jmonType : JmonType.values()) {
            int jmonTypeIdx = jmonType.ordinal();
            HashMap<String, MonQueryJmon> queryGroupJmon = jmonGetQueryGroup(GROUP_ID_DEMAND, jmonTypeIdx);
            synchronized (queryGroupJmon) {
                monQuery = queryGroupJmon.get(queryId);
            }
            if (monQuery != null) 
                return monQuery;
        }

        return null;
    }

    /**
     * Returns a query registered in any group except the demand group, or null. Because
     * _queryIdsAll keeps ids unique, an LUW hit that sits in the demand group can return null at
     * once without consulting JMON. A JMON hit in a demand group simply moves on to the next type
     * and ends in null.
     */
    MonQueryAbstract getMonQuery(String queryId) {
        String _method = "getMonQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        MonQueryAbstract monQuery;

        synchronized (_queryIdsLuw) {
            monQuery = _queryIdsLuw.get(queryId);
        }
        if (monQuery != null) {
            HashMap<String, MonQueryLuw> queryGroupLuw = luwGetQueryGroup(GROUP_ID_DEMAND);
            synchronized (queryGroupLuw) {
                if (queryGroupLuw.containsKey(queryId))
                    return null;
            }
            return monQuery;
        }

        for (JmonType jmonType : JmonType.values()) {
            int jmonTypeIdx = jmonType.ordinal();
            synchronized (_queryIdsJmon[jmonTypeIdx]) {
                monQuery = ((HashMap<String, MonQueryJmon>)_queryIdsJmon[jmonTypeIdx]).get(queryId);
            }
            if (monQuery != null) {
                HashMap<String, MonQueryJmon> queryGroupJmon = jmonGetQueryGroup(GROUP_ID_DEMAND, jmonTypeIdx);
                synchronized (queryGroupJmon) {
                    if (queryGroupJmon.containsKey(queryId))
                        continue;
                }
                return monQuery;
            }
        }

        return null;
    }

    /**
     * Echoes queryId when getMonQuery finds it, otherwise returns null.
     */
    String getMonQueryIdExists(String queryId) {
        String _method = "getMonQueryIdExists: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        return (getMonQuery(queryId) != null) ? queryId : null;
    }

    /**
     * Collects the LUW ids of every group except the demand group; JMON queries are not included.
     */
    String[] getMonQueryIds() {
        String _method = "getMonQueryIds: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        HashSet<String> queryIds = new HashSet<String>(64, 2.0f);
        Set<String> groupIdsAll;
        synchronized (_queryGroupsLuw) {
            groupIdsAll = new HashSet<String>(_queryGroupsLuw.keySet());
        }
        // Sized one below the group count because the demand group is always present and is the
        // one skipped; with only the five initial groups the array holds four group ids.
        String[] groupIds = new String[groupIdsAll.size() - 1];
        int idx = 0;
        for (String groupId : groupIdsAll) {
            if (!GROUP_ID_DEMAND.equals(groupId)) {
                groupIds[idx] = groupId;
                idx++;
            }
        }
        // The order of the returned array follows HashSet iteration and is unspecified.
        queryIds.addAll(luwGetGroupQueryIdsSet(groupIds));
        return queryIds.toArray(new String[queryIds.size()]);
    }

    /**
     * True for any existing LUW group, including the five created at start; JMON groups are not
     * consulted.
     */
    boolean getGroupIdExists(String groupId) {
        synchronized (_queryGroupsLuw) {
            return _queryGroupsLuw.containsKey(groupId);
        }
    }

    /**
     * Union of the ids in the named LUW groups; unknown group ids are skipped, and an empty array
     * yields an empty result.
     */
    String[] luwGetGroupQueryIds(String[] groupIds) {
        HashSet<String> queryIds = luwGetGroupQueryIdsSet(groupIds);
        return queryIds.toArray(new String[queryIds.size()]);
    }

    /**
     * The outer map is locked only for the group lookup and is released before the group's own
     * lock is taken, so no two locks are held at once.
     */
    private HashSet<String> luwGetGroupQueryIdsSet(String[] groupIds) {
        String _method = "luwGetGroupQueryIdsSet: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        HashSet<String> queryIds = new HashSet<String>(64, 2.0f);
        for (String groupId : groupIds) {
            HashMap<String, MonQueryLuw> queryGroup;
            synchronized (_queryGroupsLuw) {
                queryGroup = _queryGroupsLuw.get(groupId);
            }
            if (queryGroup != null) 
                synchronized (queryGroup) {
                    queryIds.addAll(queryGroup.keySet());
            }
        }
        return queryIds;
    }

    /**
     * Returns the ids as an array in unspecified order.
     */
    String[] jmonGetGroupQueryIds(JmonType jmonType, String[] groupIds) {
        HashSet<String> queryIds = jmonGetGroupQueryIdsSet(jmonType, groupIds);
        return queryIds.toArray(new String[queryIds.size()]);
    }

    /**
     * Same as the LUW form, but within the group maps of one JmonType; groups of other types are
     * not searched.
     */
    private HashSet<String> jmonGetGroupQueryIdsSet(JmonType jmonType, String[] groupIds) {
        String _method = "jmonGetGroupQueryIdsSet: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        int jmonTypeIdx = jmonType.ordinal();
        HashSet<String> queryIds = new HashSet<String>(64, 2.0f);
        for (String groupId : groupIds) {
            HashMap<String, MonQueryJmon> queryGroup;
            synchronized (_queryGroupsJmon[jmonTypeIdx]) {
                queryGroup =
                    ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[jmonTypeIdx]).get(groupId);
            }
            if (queryGroup != null) 
                synchronized (queryGroup) {
                    queryIds.addAll(queryGroup.keySet());
            }
        }
        return queryIds;
    }

    /**
     * Looks only in the given type's id map, so it returns null for an id that belongs to another
     * type or to an LUW query.
     */
    MonQueryJmon jmonGetQuery(String queryId, JmonType jmonType) {
        String _method = "jmonGetQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        MonQueryJmon jmon;
        synchronized (_queryIdsJmon[jmonType.ordinal()]) {
            jmon = ((HashMap<String, MonQueryJmon>)_queryIdsJmon[jmonType.ordinal()]).get(queryId);
        }
        return jmon;
    }
    
    /**
     * Adds a REST query to the demand group of its JmonType; there is no internal variant, so the
     * reserved prefix is always refused.
     */
    void jmonAddDemandQuery(String queryId, JmonType jmonType, String[] parsePath, JmonMetric[] jmonMetrics, String restUrlSuffix)
        throws RtmonException {
        String _method = "jmonAddDemandQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId + " " + jmonType);
        
        jmonAddQueryHelper(GROUP_ID_DEMAND, queryId, jmonType, parsePath, jmonMetrics, restUrlSuffix);
    }

    /**
     * Adds a REST query to the mon group of its JmonType.
     */
    void jmonAddMonQuery(String queryId, JmonType jmonType, String[] parsePath, JmonMetric[] jmonMetrics, String restUrlSuffix)
        throws RtmonException {
        String _method = "jmonAddMonQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId + " " + jmonType);
        
        jmonAddQueryHelper(GROUP_ID_MON, queryId, jmonType, parsePath, jmonMetrics, restUrlSuffix);
    }

    /**
     * Follows the same check order as the LUW helper, but always enforces the reserved prefix and
     * requires a non-null jmonMetrics and a non-empty restUrlSuffix; parsePath goes to
     * MonQueryJmon as given. Groups live per JmonType, so the same group id can exist separately
     * under each type.
     */
    void jmonAddQueryHelper(String groupId, String queryId, JmonType jmonType, String[] parsePath,
                                            JmonMetric[] jmonMetrics, String restUrlSuffix)
        throws RtmonException {
        String _method = "jmonAddQueryHelper: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        int jmonTypeIdx = jmonType.ordinal();

        validateGroupId(groupId);
        validateQueryId(queryId);

        synchronized (_queryIdsAll) {
            if (_queryIdsAll.contains(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + "' already defined");
        }

        if (queryId.startsWith(RESERVED_ID_PREFIX))
            throw new RtmonException(_class + _method + "queryId '" + queryId +
                                     "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

        if (jmonMetrics == null)
            throw new RtmonException(_class + _method + "jmonMetrics null");

        validateQueryText(restUrlSuffix);

        HashMap<String, MonQueryJmon> queryGroup;
        synchronized (_queryGroupsJmon[jmonTypeIdx]) {
            queryGroup = ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[jmonTypeIdx]).get(groupId);
            if (queryGroup == null) {
                if (groupId.startsWith(RESERVED_ID_PREFIX))
                    throw new RtmonException(_class + _method + "groupId '" + groupId +
                                             "' begins with reserved prefix '" + RESERVED_ID_PREFIX + "'");

                queryGroup = new HashMap<String, MonQueryJmon>(16, 2.0f);
                ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[jmonTypeIdx]).put(groupId, queryGroup);
            }
        }

        MonQueryJmon jmonQuery = new MonQueryJmon(queryId, jmonType, parsePath, jmonMetrics, restUrlSuffix);

        // Shares _queryIdsAll with the LUW helpers, so a JMON id also clashes with any LUW id.
        synchronized (_queryIdsAll) {
            if (!_queryIdsAll.add(queryId))
                throw new RtmonException(_class + _method + "queryId '" + queryId + "' already defined");
        }

        synchronized (queryGroup) {
            queryGroup.put(queryId, jmonQuery);
        }

        synchronized (_queryIdsJmon[jmonTypeIdx]) {
            ((HashMap<String, MonQueryJmon>)_queryIdsJmon[jmonTypeIdx]).put(queryId, jmonQuery);
        }
    }

    /**
     * Returns null for a group not yet created under that type.
     */
    private HashMap<String, MonQueryJmon> jmonGetQueryGroup(String groupId, int jmonTypeIdx) {
        String _method = "jmonGetQueryGroup: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        synchronized (_queryGroupsJmon[jmonTypeIdx]) {
            return ((HashMap<String, HashMap<String, MonQueryJmon>>)_queryGroupsJmon[jmonTypeIdx]).get(groupId);
        }
    }

    /**
     * Finds an LUW query in any group, demand included.
     */
    MonQueryLuw luwGetQuery(String queryId) {
        String _method = "luwGetQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        synchronized (_queryIdsLuw) {
            return _queryIdsLuw.get(queryId);
        }
    }

    private HashMap<String, MonQueryLuw> luwGetQueryGroup(String groupId) {
        String _method = "luwGetQueryGroup: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        synchronized (_queryGroupsLuw) {
            return _queryGroupsLuw.get(groupId);
        }
    }

    /**
     * Removes from the demand group; as in removeMonGroupQuery, an unknown id is a no-op.
     */
    void removeDemandQuery(String queryId) {
        String _method = "removeDemandQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        removeMonGroupQuery(GROUP_ID_DEMAND, queryId);
    }

    /**
     * Drops the id from _queryIdsAll and _queryIdsLuw first, then from the named group. The group
     * is deleted once it becomes empty, unless it is one of the five constant groups. JMON maps
     * are not touched.
     */
    void removeMonGroupQuery(String groupId, String queryId) {
        String _method = "removeMonGroupQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        synchronized (_queryIdsAll) {
            _queryIdsAll.remove(queryId);
        }

        synchronized (_queryIdsLuw) {
            _queryIdsLuw.remove(queryId);
        }

        // The group's lock is taken while the outer map's lock is held, so the emptiness test and
        // the deletion of the group happen together; this outer-then-group order is the only
        // nesting in the class.
        synchronized (_queryGroupsLuw) {
            HashMap<String, MonQueryLuw> queryGroup = _queryGroupsLuw.get(groupId);
            if (queryGroup != null)
                synchronized (queryGroup) {
                    queryGroup.remove(queryId);

                    if (queryGroup.size() == 0 &&
                        !GROUP_ID_DEMAND.equals(groupId) && !GROUP_ID_MON.equals(groupId) &&
                        !GROUP_ID_PERSIST_ONLY.equals(groupId) && !GROUP_ID_DPF_PERSIST_ONLY.equals(groupId) &&
                        !GROUP_ID_PER_MEMBER.equals(groupId))
                        _queryGroupsLuw.remove(groupId);
                }
        }
    }

    void removeMonQuery(String queryId) {
        String _method = "removeMonQuery: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method + queryId);
        
        removeMonGroupQuery(GROUP_ID_MON, queryId);
    }

    /**
     * Applies only to LUW queries, in any group; throws RtmonException when the id is empty or not
     * registered.
     */
    void setQueryMaxRows(String queryId, long maxRows)
        throws RtmonException {
        String _method = "setQueryMaxRows: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);
        
        validateQueryId(queryId);
        MonQueryLuw monQuery = luwGetQuery(queryId);
        if (monQuery == null)
            throw new RtmonException(_class + _method + "background queryId '" + queryId + "' is not defined");
        monQuery.setMaxRows(maxRows);
    }

    /**
     * Rejects only null and the empty string; a blank string of spaces passes.
     */
    private void validateGroupId(String groupId) throws RtmonException {
        String _method = "validateGroupId: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        if (groupId == null || "".equals(groupId))
            throw new RtmonException(_class + _method + "groupId null or empty string");
    }

    /**
     * Rejects only null and the empty string.
     */
    private void validateQueryId(String queryId) throws RtmonException {
        String _method = "validateQueryId: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        if (queryId == null || "".equals(queryId))
            throw new RtmonException(_class + _method + "queryId null or empty string");
    }

    /**
     * Also used for the JMON restUrlSuffix; rejects only null and the empty string.
     */
    private void validateQueryText(String queryText) throws RtmonException {
        String _method = "validateQueryText: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        if (queryText == null || "".equals(queryText))
            throw new RtmonException(_class + _method + "queryText null or empty string");
    }

    /**
     * Called only by the single-text post-delta helper, before the formulas are widened per
     * version.
     */
    private void validatePostDeltaFormulas(String[] PostDeltaFormulas) throws RtmonException {
        String _method = "validatePostDeltaFormulas: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        if (PostDeltaFormulas == null || PostDeltaFormulas.length == 0)
            throw new RtmonException(_class + _method + "PostDeltaFormulas null or empty");
    }

    /**
     * Requires a non-null array of exactly DB2_VERSIONS entries, none an empty string, with at
     * least one non-null. Example with three versions: {null,"Q",null} passes, {null,null,null}
     * fails, and {"","Q","Q"} fails at index 0 before the non-null test is reached.
     */
    private void validateQueryTexts(String queryId, String[] queryTexts, String name)
        throws RtmonException {
        String _method = "validateQueryTexts: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        boolean nonNullFound = false;

        if (queryTexts == null)
            throw new RtmonException(_class + _method + queryId + " " + name + " null");

        if (queryTexts.length != DB2_VERSIONS)
            throw new RtmonException(_class + _method + queryId + " " + name + 
                                    " (" + queryTexts.length + " entries)" +
                                    " must have one entry per Db2Vers value " +
                                    "(" + DB2_VERSIONS + " entries)");

        for (int vers = 0; vers < DB2_VERSIONS; vers++) {
            if ("".equals(queryTexts[vers]))
                throw new RtmonException(_class + _method + " " + name + "[" + vers + "] empty string");
            if (queryTexts[vers] != null) nonNullFound = true;
        }

        if (!nonNullFound)
            throw new RtmonException(_class + _method + "all entries in " + name + " null");
    }

    /**
     * All three arrays must be non-empty and of equal length, giving one role and one formula row
     * per column; row 0 of postDeltaFormulas must also have DB2_VERSIONS entries.
     */
    private void validatePostDeltaColumns(String queryId, ColRole[] postDeltaRoles, 
                                            String[] postDeltaColumns, String[][] postDeltaFormulas)
        throws RtmonException {

        String _method = "validatePostDeltaColumns: ";
        if (_rtmonEngine._log.logTraceIsActive())
            _rtmonEngine._log.logTrace(_class + _method);

        if (postDeltaColumns == null || postDeltaColumns.length == 0)
            throw new RtmonException(_class + _method + queryId + " " + 
                                    "Post delta columns " + " null");
        if (postDeltaRoles == null || postDeltaRoles.length == 0)
            throw new RtmonException(_class + _method + queryId + " " + 
                                    "Post delta roles " + " null");

        if (postDeltaFormulas == null || postDeltaFormulas.length == 0)
            throw new RtmonException(_class + _method + queryId + " " + 
                                    "Post delta formulas " + " null");

        // A mismatch between roles and columns is reported before one between columns and
        // formulas.
        if (postDeltaRoles.length != postDeltaColumns.length)
            throw new RtmonException(_class + _method + queryId + " " + 
                                    "the length of Post delta columns does not match with "+
                                    "Post delta roles "
                                    );

        if (postDeltaColumns.length != postDeltaFormulas.length)
            throw new RtmonException(_class + _method + queryId + " " + 
                                    "the length of Post delta columns does not match with "+
                                    "Post delta formulas "
                                    );

        if(postDeltaFormulas.length!=0 && postDeltaFormulas[0].length != DB2_VERSIONS)
            throw new RtmonException(_class + _method + queryId + " " + " postDeltaFormulas " + 
                                    " must have one entry per Db2Vers value " +
                                    "(" + DB2_VERSIONS + " entries)");

    }
}
