package com.ibm.datatools.rtmon.engine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Core Real Time Monitor engine.
 */
public class RtmonEngine
implements IRtmonEngine {
	private static final String _class = "RtmonEngine::";

	public static final String APP_NAME_PREFIX = "DSM";
	public static String DBCONN_METADATA_ID = "rtmonDbconn";
	private static final String SQL_ELLIPSIS = "...";
	private static final int SQL_ELLIPSIS_SIZE = SQL_ELLIPSIS.length();
	/**
	 * Shortest SQL text that can still keep one leading character, the ellipsis and one trailing
	 * character: 1 + 3 + 1 = 5.
	 */
	private static final int SQL_SIZE_MIN = 1 + SQL_ELLIPSIS_SIZE + 1;	// 1 for leading; ellipsis; 1 for trailing

	/**
	 * A load factor of 2.0 lets each map hold 32 entries (16 * 2.0) before it resizes, instead of
	 * 12 at the default 0.75.
	 */
	private final HashMap<String, ArrayList<Baseline>> _baselines = new HashMap<String, ArrayList<Baseline>>(16, 2.0f);
	private final HashMap<String, MonDataDbconn> _monData = new HashMap<String, MonDataDbconn>(16, 2.0f);
	private final HashSet<String> _monConnIdsAll = new HashSet<String>(16, 2.0f);
	private final HashMap<String, MonConnLuwAbstract> _monDbconns = new HashMap<String, MonConnLuwAbstract>(16, 2.0f);
	private final HashMap<String, MonConnJmon> _jmonConns = new HashMap<String, MonConnJmon>(16, 2.0f);
	IRtmonLog _log;
	private final HashMap<String, ArrayList<RtmonNotify>> _monSubscribers = new HashMap<String, ArrayList<RtmonNotify>>(16, 2.0f);

	private final Object _repoDbconnMutex = new Object();
	private RepoDbconnAbstract _repoDbconn = null;
	private boolean _jdbcDriverLoaded = false;
	QueryVault _queryVault;

	final RtmonConfig _rtmonConfig = new RtmonConfig();
	final RtmonMetrics _rtmonMetrics;

	private JavaVersionFormulaAbstract _javaVersionFormula = null;


	/**
	 * Constructor.
	 */
	public RtmonEngine() {
		// The log must be assigned first, because RtmonMetrics below receives it and the demand
		// query registration at the end of the constructor logs through it.
		_log = new RtmonLog();
		// The vault must exist before addDemandQueryInternal runs below, or that call would
		// dereference a null field.
		_queryVault = new QueryVault(this);
		_rtmonMetrics = new RtmonMetrics(_log);
		// Only the presence of the property matters; any value, including an empty one, turns the
		// test flag on.
		if (System.getProperty("RTMON_AUTO_BASELINE_TEST") != null) {
			_rtmonConfig._rtmonAutoBaselineTest = true;
		}

		// A failure to register this internal query is logged rather than thrown, so construction
		// still completes and the engine runs without it.
		try {
			addDemandQueryInternal("rtmonOdSqlText", new ColRole[] {ColRole.RAW}
				, "with unicode_fix(x) as (select null from sysibm.sysdummy1) select stmt_text from table(mon_get_pkg_cache_stmt(null, ?, null, -2)) fetch first 1 row only"
			);
		} catch (RtmonException exc) {
			_log.logError(_class + " constructor caught exception:", exc);
		}
	}


	/**
	 * Add a metric that will be baselined.
	 * @param queryId -  ID of the query.
	 * @param colId -	ID of the query column.
	 * @param subsetColId - ID of the subset column.
	 * @throws RtmonException - the query is not defined.
	 */
	@Override
	public void addBaselineMetric(String queryId, String colId, String subsetColId) throws RtmonException {
		String _method = "addBaselineMetric: ";
		// Trace text is built only when tracing is active, so disabled tracing costs no string
		// concatenation.
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);

		// The query must already be registered as a mon query; checking before building the
		// Baseline avoids creating an entry for an unknown ID.
		if (getMonQuery(queryId) == null) {
			throw new RtmonException(_class + "addBaselineMetric: background queryId '" + queryId + "' not defined");
		}

		Baseline baseline = new Baseline(queryId, colId, subsetColId);

		ArrayList<Baseline> baselines;
		// The map lock is held only long enough to get or create the per-query list, so adds for
		// different queries contend only briefly.
		synchronized (_baselines) {
			baselines = _baselines.get(queryId);
			if (baselines == null) {
				baselines = new ArrayList<Baseline>();
				_baselines.put(queryId, baselines);
			}
		}
		// Each list has its own lock, taken after the map lock is released. Duplicate calls are
		// not detected, so the same metric can be appended twice.
		synchronized (baselines) {
			baselines.add(baseline);
		}
	}  // addBaselineMetric


	/**
	 * Set the Java formulas engine.
	 */
    public void setFormulasEngine(JavaVersionFormulaAbstract javaVersionFormula) {
    	_javaVersionFormula = javaVersionFormula;
    }


	/**
	 * Add a JDBC database to be monitored.
	 * @param dbconnId -  unique ID of this connection.
	 * @param dbUrl -  jdbc URL to DB being monitored.
	 * @param username -  user name to use for the connection.
	 * @param password -  password to use to authenticate username.
	 * @throws RtmonException  parameter check failed or the ID is already defined.
	 */
	@Override
	public void addMonDatabase(String dbconnId, String dbUrl, String username, String password) throws RtmonException {
		String _method = "addMonDatabase (Raw): ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + dbconnId);
		// Parameters are validated before the ID is reserved, so a bad call leaves no trace in
		// _monConnIdsAll.
		validateIdNontrivial(dbconnId, "dbconnId");
		validateJdbcPrams(dbUrl, username, password);

		// Raw and WTI targets share one ID set, so an ID may be used only once across both kinds.
		// The check and the add happen under one lock, so concurrent callers cannot both claim the
		// same ID.
		synchronized (_monConnIdsAll) {
			if (_monConnIdsAll.contains(dbconnId)) {
				throw new RtmonException(_class + _method + "mon target '" + dbconnId + "' is already defined");
			}
			_monConnIdsAll.add(dbconnId);
		}

		synchronized (_monDbconns) {
			MonConnLuwRaw monDbconn = new MonConnLuwRaw(this, dbconnId, _rtmonConfig, dbUrl, username, password);
			_monDbconns.put(dbconnId, monDbconn);
		}

		_log.logInfo(_class + _method + dbconnId + " mon DB added");
	}  // addMonDatabase 1


	/**
	 * Add a WTI database connection to be monitored.
	 * @param dbconnId -  unique ID of this connection.
	 * @param repoMgr -  repository manager.
	 * @throws RtmonException  parameter check failed or the ID is already defined.
	 */
	@Override
	public void addMonDatabase(String dbconnId, Object repoMgr) throws RtmonException {
		String _method = "addMonDatabase (WTI): ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + dbconnId);
		// Same rules as the raw variant: validate first, then reserve the ID in the shared set.
		validateIdNontrivial(dbconnId, "dbconnId");
		if (repoMgr == null) {
			throw new RtmonException(_class + _method + "repoMgr null");
		}

		synchronized (_monConnIdsAll) {
			if (_monConnIdsAll.contains(dbconnId)) {
				throw new RtmonException(_class + _method + "mon target '" + dbconnId + "' is already defined");
			}
			_monConnIdsAll.add(dbconnId);
		}

		synchronized (_monDbconns) {
			MonConnLuwWti monDbconn = new MonConnLuwWti(this, dbconnId, _rtmonConfig, repoMgr);
			_monDbconns.put(dbconnId, monDbconn);
		}

		_log.logInfo(_class + _method + dbconnId + " mon DB added");
	}  // addMonDatabase 2


	/**
	 * Add a database to be used as the repository to store metrics.
	 * @param dbUrl - jdbc URL to the repository DB.
	 * @param username - user name to use for the connection.
	 * @param password - password to use to authenticate username.
	 * @throws InterruptedException - interrupted while waiting for thread.
	 * @throws SQLException - caught a database exception.
	 * @throws RtmonException - database parameter check failed or a repository DB is already defined.
	 */
	@Override
	public void addRepoDatabase(String dbUrl, String username, String password) throws InterruptedException, RtmonException, SQLException {
		String _method = "addRepoDatabase (Raw): ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		validateJdbcPrams(dbUrl, username, password);
		// The JDBC driver is loaded before the raw repository connection is created. The WTI
		// variant below does not load it.
		loadJdbcDriver();

		// Only one repository DB is allowed per engine, whether raw or WTI; a second call of
		// either variant throws here.
		synchronized (_repoDbconnMutex) {
			if (_repoDbconn != null) {
				throw new RtmonException(_class + _method + "a repository DB is already defined");
			}
			_repoDbconn = new RepoDbconnRaw(this, dbUrl, username, password);
		}
		// Runs after the repository connection is stored and outside the mutex, so the lock is not
		// held while the event monitors are configured.
		configEvmons();
	}


	/**
	 * Add a WTI database to be used as the repository to store metrics.
	 * @param repoMgr - repository manager.
	 * @throws InterruptedException - interrupted while waiting for thread.
	 * @throws SQLException - caught a database exception.
	 * @throws RtmonException - repoMgr is null or a repository DB is already defined.
	 */
	@Override
	public void addRepoDatabase(Object repoMgr) throws InterruptedException, RtmonException, SQLException {
		String _method = "addRepoDatabase (WTI): ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		if (repoMgr == null) {
			throw new RtmonException(_class + _method + "repoMgr null");
		}

		// Shares the mutex and the null check with the raw variant, so the two variants cannot
		// both install a repository.
		synchronized (_repoDbconnMutex) {
			if (_repoDbconn != null) {
				throw new RtmonException(_class + _method + "a repository DB is already defined");
			}
			_repoDbconn = new RepoDbconnWti(this, repoMgr, _log);
		}
		configEvmons();
	}


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addDemandQuery(String queryId, ColRole[] roles, String queryText) throws RtmonException {
		String _method = "addDemandQuery 1: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryText);
	}  // addDemandQuery 1


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addDemandQuery(String queryId, ColRole[] roles, String queryText, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas) throws RtmonException {
		String _method = "addDemandQuery 1.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addDemandQuery 1.2


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts) throws RtmonException {
		String _method = "addDemandQuery 2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryTexts);
	}  // addDemandQuery 2


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addDemandQuery 2.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addDemandQuery 2.2


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2) throws RtmonException {
		String _method = "addDemandQuery 3: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryTexts, queryTextsNoEnvGetDb2);
	}  // addDemandQuery 3


	/**
	 * Add a demand query, one-time query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addDemandQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addDemandQuery 3.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQuery(queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addDemandQuery 3.2


	private void addDemandQueryInternal(String queryId, ColRole[] roles, String queryText) throws RtmonException {
		String _method = "addDemandQueryInternal: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addDemandQueryInternal(queryId, roles, queryText);
	}


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String queryText) throws RtmonException {
		String _method = "addMonGroupQuery 1: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryText);
	}  // addMonGroupQuery 1


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String queryText, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas) throws RtmonException {
		String _method = "addMonGroupQuery 1.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonGroupQuery 1.2


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts) throws RtmonException {
		String _method = "addMonGroupQuery 2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryTexts);
	}  // addMonGroupQuery 2


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addMonGroupQuery 2.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonGroupQuery 2.2


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2) throws RtmonException {
		String _method = "addMonGroupQuery 3: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2);
	}  // addMonGroupQuery 3


	/**
	 * Add a query to a monitoring group.
	 * @param groupId -  ID of the mon group to add this query to.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonGroupQuery(String groupId, String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addMonGroupQuery 3: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + groupId + " " + queryId);
		_queryVault.addMonGroupQuery(groupId, queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonGroupQuery 3


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonQuery(String queryId, ColRole[] roles, String queryText) throws RtmonException {
		String _method = "addMonQuery 1: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryText);
	}  // addMonQuery 1


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryText -  SQL query text.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonQuery(String queryId, ColRole[] roles, String queryText, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[] postDeltaFormulas) throws RtmonException {
		String _method = "addMonQuery 1.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryText, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonQuery 1.2


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts) throws RtmonException {
		String _method = "addMonQuery 2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryTexts);
	}  // addMonQuery 2


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addMonQuery 2.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryTexts, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonQuery 2.2


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @throws RtmonException -  The query is not valid.
	 */
	@Override
	public void addMonQuery(String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2) throws RtmonException {
		String _method = "addMonQuery 3: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryTexts, queryTextsNoEnvGetDb2);
	}  // addMonQuery 3


	/**
	 * Add a monitoring query.
	 * @param queryId -  ID of the query.
	 * @param roles -  column roles and semantics.
	 * @param queryTexts -  SQL query text by version.
	 * @param queryTextsNoEnvGetDb2 -  SQL query text by version, not using ENV_GET_DB2_RELEASE.
	 * @param postDeltaRoles -  column roles and semantics, of the output of the post-delta processing.
	 * @param postDeltaColumns -  column names of the output of the post-delta processing.
	 * @param postDeltaFormulas -  column formulas of the output of the post-delta processing.
	 * @throws RtmonException -  The query is not valid.
	 */
	public void addMonQuery (String queryId, ColRole[] roles, String[] queryTexts, String[] queryTextsNoEnvGetDb2, ColRole[] postDeltaRoles, String[] postDeltaColumns, String[][] postDeltaFormulas) throws RtmonException {
		String _method = "addMonQuery 3.2: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		_queryVault.addMonQuery(queryId, roles, queryTexts, queryTextsNoEnvGetDb2, postDeltaRoles, postDeltaColumns, postDeltaFormulas);
	}  // addMonQuery 3.2


    /**
     * Aggregate the array of inputs for one output column.
     * @param aggOp - aggregation operator.
     * @param aggInputs - aggregation inputs.
     * @param timestampsMs - timestamps of the aggregation inputs.
     * @param startMs - the start time of the delta interval.  Used in aggregation with "trend".
     * @param stopMs - the end time of the delta interval.  Used in aggregation with "trend".
     * @return aggregated value.
     */
	private Object aggregate(AggOp aggOp, Object[] aggInputs, long[] timestampsMs, long startMs, long stopMs) {
		String _method = "aggregate: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + aggOp);

		// A null aggOp makes this switch throw NullPointerException.
		switch (aggOp) {
			case AVG:
				return aggregateAvg(aggInputs);

			case AVGWT:
				return aggregateAvgWt(aggInputs, timestampsMs);

			case MAX:
				return aggregateMax(aggInputs);

			case MIN:
				return aggregateMin(aggInputs);

			case NUM:
				return aggregateNum(aggInputs);

			case SSD:
				return aggregateSsd(aggInputs);

			case SUM:
				return aggregateSum(aggInputs);

			case TREND:
				return aggregateTrend(aggInputs, timestampsMs, startMs, stopMs);
		}
		// Reached only for an operator without a case above.
		return null;
	}  // aggregate


	/**
     * Aggregate AVG.  Negative values are skipped.
	 * @param aggInputs - aggregation inputs.
	 * @return aggregated value or null.
	 */
	private Object aggregateAvg(Object[] aggInputs) {
		// Example: inputs {4, -1, null, 8} give num = 2 and sum = 12, so the result is 6.0. Nulls
		// and negatives are left out of both the count and the sum.
		long num = 0L;
		double sum = 0.0;
		for (Object aggInput : aggInputs) {
			if (aggInput != null) {
				// A single non-numeric input hands the whole array to aggregateNonNumeric,
				// discarding any numeric values already summed.
				if (!(aggInput instanceof Number)) {
					return aggregateNonNumeric(aggInputs);
				}
				double val = ((Number) aggInput).doubleValue();
				if (val < 0.0)	continue;

				++num;
				sum += val;
			}
		}
		// An empty array, or one holding only nulls and negatives, yields null rather than
		// dividing by zero.
		if (num > 0L) {
			return sum / num;
		}
		return null;
	}  // aggregateAvg


	/**
	 * Aggregate AVGWT, weighting each input by the time since the previous one.  Returns null for all-null input or zero weights.
	 * @param aggInputs - aggregation inputs.
	 * @param timestampsMs - timestamps of the aggregation inputs.
	 * @return aggregated value or null.
	 */
	private Object aggregateAvgWt(Object[] aggInputs, long[] timestampsMs) {
		// Precondition: timestampsMs has at least as many entries as aggInputs, aligned by index.
		double sum = 0.0;
		long weights = 0L;
		// Starts at 1 because the first input has no previous timestamp and so no weight. An array
		// of zero or one inputs therefore returns null.
		for (int item=1; item<aggInputs.length; ++item) {
			Object aggInput = aggInputs[item];
			if (aggInput != null) {
				// As in AVG, any non-numeric input hands the whole array to aggregateNonNumeric.
				if (!(aggInput instanceof Number)) {
					return aggregateNonNumeric(aggInputs);
				}
				double val = ((Number) aggInput).doubleValue();
				// A skipped input also drops its interval, so that time is not credited to the
				// next value.
				if (val < 0.0)	continue;

				// The weight is the gap back to the previous timestamp, even when the previous
				// input was null or skipped. Example: times {1000, 3000, 4000} and inputs {x, 10,
				// 20} give (2000*10 + 1000*20) / 3000 = 13.33.
				long weight = timestampsMs[item] - timestampsMs[item-1];
				weights += weight;
				sum += weight * val;
			}
		}
		// Zero total weight, such as equal timestamps, returns null instead of dividing by zero.
		if (weights > 0L) {
			return sum / weights;
		}
		return null;
	}  // aggregateAvgWt

}
