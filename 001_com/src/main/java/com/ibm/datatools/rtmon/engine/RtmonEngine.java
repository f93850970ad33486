package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.ArrayDeque;
import java.util.Set;
import java.util.Date;
import java.util.TimeZone;
import java.util.Iterator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.TreeSet;


/*
 * Engine that keeps the monitored connections, their collected data and the single repository
 * connection. Settings passed to the All methods are applied to current connections and kept in
 * _rtmonConfig for later ones.
 */
/*
 * The instance of this class provides an engine for monitoring a group of
 * DB2 LUW databases. 
 *
 */
/*
 * Facade for a Real-time DB Monitor which monitors multiple databases.
 */
/**
 * Core Real Time Monitor engine.
 */
public class RtmonEngine
implements IRtmonEngine {
	private static final String _class = "RtmonEngine::";

	public static final String APP_NAME_PREFIX = "DSM";
	/** Subscribable component ID for special pseudo-"mon results" */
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
	// a place to stash monitoring data
	private final HashMap<String, MonDataDbconn> _monData = new HashMap<String, MonDataDbconn>(16, 2.0f);
	// all dbconn ids active to be monitoring
	private final HashSet<String> _monConnIdsAll = new HashSet<String>(16, 2.0f);
	// active DB's, those being actively monitored
	/*
	 * Load factor 2.0 lets the table hold up to 32 entries (16 × 2.0) before it resizes, so
	 * buckets average about two entries instead of under one. The *All methods lock on this map
	 * while they iterate its keys.
	 */
	/*
	 * Load factor 2.0 lets 32 entries in before the first resize with capacity 16.
	 */
	private final HashMap<String, MonConnLuwAbstract> _monDbconns = new HashMap<String, MonConnLuwAbstract>(16, 2.0f);
	private final HashMap<String, MonConnJmon> _jmonConns = new HashMap<String, MonConnJmon>(16, 2.0f);
	/*
	 * This is 5 characters: one of head, the three-dot ellipsis, and one of tail.
	 */
	/*
	 * Load factor 2 lets the table hold up to 32 entries before growing from 16 buckets.
	 * configEvmons synchronizes on this map while iterating it.
	 */
	/*
	 * The engine of a real time monitoring system.
	 * It is implemented using other lower level classes. This class
	 * implements {@link IRtmonEngine}.
	 * 
	 */
	/*
	 * Key under which each per-connection result map carries the connection metadata, so it shares
	 * the key space with query ids and must not equal any query id.
	 */
	/*
	 * A load factor of 2 lets the table grow only after size exceeds twice the bucket count, so 16
	 * buckets hold 32 entries before a resize.
	 */
	/*
	 * Used by every method without a null check, so it must be set before any public call.
	 */
	// a utility to provide trace and logging services	
	IRtmonLog _log;
	private final HashMap<String, ArrayList<RtmonNotify>> _monSubscribers = new HashMap<String, ArrayList<RtmonNotify>>(16, 2.0f);

	/*
	 * Every read or write of _repoDbconn should hold this lock.
	 */
	private final Object _repoDbconnMutex = new Object();
	/*
	 * Null means there is no repository; the auto-baseline getters then return null instead of
	 * throwing.
	 */
	/*
	 * Master data structure for monitor data -- one element per database connection
	 */
	/*
	 * Used for trace output by every method here, so it must be set before any call.
	 */
	/*
	 * Optional repo object for the persistent repository -- access guarded by _repoDbconnMutex
	 */
	/*
	 * Null when there is no persistent repository; readers in getHistSeriesFiltered take it under
	 * _repoDbconnMutex.
	 */
	/*
	 * The engine keeps all monitored connection ids, the Jmon connections, the repo DB connection, the
	 * query vault and the engine-wide config. It serves monitoring data from the per-dbconn cache or
	 * from a foreground refresh.
	 */
	/*
	 * Key under which the dbconn metadata is returned with the mon data.
	 */
	/*
	 * All connection ids across connection kinds, used to refuse duplicates; guarded by its own
	 * monitor.
	 */
	/*
	 * Jmon connections by id; access is synchronized on the map itself.
	 */
	private RepoDbconnAbstract _repoDbconn = null;
	private boolean _jdbcDriverLoaded = false;
	QueryVault _queryVault;

	/*
	 * Defaults recorded by the All setters for connections added later.
	 */
	/*
	 * Engine-wide values written by the *All methods, always before they are pushed to the
	 * connected databases. The reference is final, but its fields are reassigned.
	 */
	final RtmonConfig _rtmonConfig = new RtmonConfig();
	final RtmonMetrics _rtmonMetrics;

	/*
	 ****************************************************************************************
	 * <p><b>RtmonEngine implements server-side processing for Db2 MON data collection, analysis, 
	 * and formatting. It provides a  high level API for data collection and formatting.
	 * 
	 * @see IRtmonEngine
	 ****************************************************************************************
	 */
	/*
	 * Reserved key in the per-database result maps that holds connection metadata; any query ID
	 * equal to it is never emitted as a query entry.
	 */
	/*
	 * The load factor of 2 lets each map hold 32 entries (16 x 2) before it first resizes, trading
	 * longer bucket chains for fewer rehashes.
	 */
	// Formula for Java Version, used for post-delta columns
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
    
  //------------------------------------------------------------------------------
    private Object aggregateNum(Object[] aggInputs) {
      long num = 0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                // Any non-numeric input switches the whole result to the last non-null value as
                // text.
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
            }
        }
      }
      // This returns the count of non-negative values as a Double, not their sum, and null when
      // none were counted.
      return (num > 0) ? new Double(num) : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateMax(Object[] aggInputs) {
      long num = 0;
      double max = Double.NEGATIVE_INFINITY;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                if (val > max) {
                    max = val;
                }
            }
        }
      }
      // The result is null rather than -Infinity when no non-negative value was counted.
      return (num > 0) ? max : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateMin(Object[] aggInputs) {
      long num = 0;
      double min = Double.POSITIVE_INFINITY;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                if (val < min) {
                    min = val;
                }
            }
        }
      }
      // The result is null rather than +Infinity when no non-negative value was counted.
      return (num > 0) ? min : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateNonNumeric(Object[] aggInputs) {
        // The scan runs from the end, so the latest non-null entry wins. The result is null when
        // all entries are null.
        for (int item = aggInputs.length - 1; item >= 0; item--) {
            if (null != aggInputs[item])
                return aggInputs[item].toString();
        }
        return null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateSsd(Object[] aggInputs) {
      double num = 0;
      double sqr = 0.0;
      double sum = 0.0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                sum += val;
                sqr += (val * val);
            }
        }
      }
      // calcSsd returns 0.0 when only one value was counted.
      return (num > 0) ? calcSsd(num, sum, sqr) : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateSum(Object[] aggInputs) {
      long num = 0;
      double sum = 0.0;
      for (Object aggInput: aggInputs) {
        if (null != aggInput) {
            if (!(aggInput instanceof Number)) {
                return aggregateNonNumeric(aggInputs);
            }
            double val = ((Number)aggInput).doubleValue();
            if (val < 0) {
                // negative value is not applicable, skip it
            } else {
                num++;
                sum += val;
            }
        }
      }
      return (num > 0) ? sum : null;
    }
    
  //------------------------------------------------------------------------------
    private Object aggregateTrend(Object[] aggInputs, long[] timestampsMs,
      long startMs, long stopMs) {
      long        numNew = 0;
      long        numOld = 0;
      double      sumNew = 0.0;
      double      sumOld = 0.0;
      long        leftMs, rightMs;
      
      // A startMs or stopMs of 0 means the first or last timestamp is used as the bound, so
      // timestampsMs must then be non-empty. timestampsMs is indexed in parallel with aggInputs.
      if (startMs != 0)
          leftMs = startMs;
      else
          leftMs = timestampsMs[0];
      if (stopMs != 0)
          rightMs = stopMs;
      else
          rightMs = timestampsMs[timestampsMs.length-1];
      // Values at or before the midpoint form the older half, and later ones up to rightMs form
      // the newer half. Example: a window of 1000..3000 gives a center of 2000, so a sample at
      // 2000 counts as old and one at 2001 as new.
      long centerMs = (leftMs + rightMs) / 2;
      
      for (int idx = 0; idx < aggInputs.length; idx++) {
          Object aggInput = aggInputs[idx];
          if (null == aggInput) {
            // aggInput is null, ignore it
            continue;
          } else if (!(aggInput instanceof Number)) {
            return aggregateNonNumeric(aggInputs);
          }
          double val = ((Number)aggInput).doubleValue();
          if (val < 0) {
            // negative value is not applicable, skip it
          } else if (timestampsMs[idx] <= centerMs) {
            if (timestampsMs[idx] < leftMs) {
              // outside of window, skip it
            } else {
              numOld++;
              sumOld += val;
            }
          } else if (timestampsMs[idx] <= rightMs) {
            numNew++;
            sumNew += val;
          } else {
            // outside of window, skip it
          }
      }
      // A trend needs at least one sample in each half, otherwise there is nothing to compare.
      if (0 < numOld && 0 < numNew)
          return calcTrend(sumOld/numOld, sumNew/numNew);
      else
          return null;
    }

  //------------------------------------------------------------------------------
    private Double calcDelta(Object valueObj, Object valueObjPrior, long deltaTimeMs,
        String queryId, int col) throws RtmonException {
        final String _method = "calcDelta: ";
        double delta;
        if (valueObj == null)
            return null;
        else if (!(valueObj instanceof Number))
            throw new RtmonException("RtmonEngine::calcDelta: queryId " + queryId +
                " column " + (col+1) + " is non-numeric");
        
        else if (valueObjPrior == null) {
            // no prior value, return a negative delta
            delta = -1.0 * Math.abs(((Number)valueObj).doubleValue()) + 0.0;
            return delta;
        }

        if (deltaTimeMs <= 0)
          deltaTimeMs = 1;  // no time elapsed, -- assume at least 1 msec has elapsed
        // Rate per hour is the change scaled by 3,600,000 ms over the elapsed ms. Example: value
        // 500, prior 200 and 60,000 ms give 300 * 3,600,000 / 60,000 = 18,000.
        delta = (((Number)valueObj).doubleValue() - ((Number)valueObjPrior).doubleValue()) *
          (60.0 * 60.0 * 1000.0) / deltaTimeMs;

        if (delta >= 0.0)
          return delta;

        // value decreased, return a negative delta
        delta = -1.0 * Math.abs(((Number)valueObj).doubleValue()) + 0.0;
        return delta;
    }
        
  //------------------------------------------------------------------------------
    /**
     * Sample standard deviation from count, sum and sum of squares:
     * 
     * SSD = sqrt((SUM(Xi*Xi) - SUM(Xi)^2 / N) / (N-1))
     *     = sqrt((N*SUM(Xi*Xi) - SUM(Xi)*SUM(Xi)) / (N*(N-1)))
     * Returns 0.0 when fewer than 2 values were counted.
     */
    public static double calcSsd(double num, double sum, double sqr) {
        // Example: values 2 and 4 give num 2, sum 6 and sqr 20, so (40 - 36) / 2 = 2, whose square
        // root is about 1.414.
        return (num >= 2)
          ? Math.sqrt((num*sqr - sum*sum) / (num*(num-1.0)))
          : 0.0;
    }

  //------------------------------------------------------------------------------
    private double calcTrend(double dataOld, double dataNew) {
      double NOISE = 10.0;  // values below this are treated as noise
      // When both averages are below 10 in magnitude, the result is 0.0. A change under 10% of the
      // old average also gives 0.0. Example: old 100 and new 105 give diff 5 < 10, so 0.0. New 120
      // gives 1.0. Old 0 and new 15 give 1.0, because the threshold is then 0.
      if (Math.abs(dataOld) >= NOISE || Math.abs(dataNew) >= NOISE) {
        double diff = dataNew - dataOld;
        if (Math.abs(diff) < Math.abs(0.1 * dataOld)) {
          // within 10% change
        } else if (diff > 0) {
          return 1.0;
        } else {
          return -1.0;
        }
      }
      return 0.0;
    }
    
  //------------------------------------------------------------------------------
    /**
     * Shorten the sqlText to at most sqlSize characters, replacing the middle portion
     * of the text with '...' and keeping its head and tail.
     */
    private String chopSql(String sqlTextRaw, int sqlSize) {
      final String _method = "chopSql: ";
      if (_log.logTraceIsActive()) {
        _log.logTrace("RtmonEngine::" + _method);
      }

      // sqlTextRaw must not be null; its length is read before any check.
      int sqlTextRawSize = sqlTextRaw.length();
      if (sqlSize <= 0) {
        return sqlTextRaw;  // shorten is disabled, so just return the sqlTextRaw
      }
      // Raising sqlSize to the minimum guarantees at least one character on each side of the
      // ellipsis.
      if (sqlSize < SQL_SIZE_MIN) {
        sqlSize = SQL_SIZE_MIN;
      }
      if (sqlTextRawSize <= sqlSize) {
        return sqlTextRaw;  // sqlText already fits, so just return the original sqlText
      }

      // param gives total size, so need to compute sizes for each section
      int keptSize = sqlSize - SQL_ELLIPSIS_SIZE;  // size of lhs and rhs of filtered text string, total
      // Example: sqlSize 10 and a 20-character text give keptSize 7, rhs 3 and lhs 4. That yields
      // 4 head chars + "..." + 3 tail chars = 10.
      int rhsSize = keptSize / 2;  // lhs gets the (little) bigger half
      int lhsSize = keptSize - rhsSize;

      return sqlTextRaw.substring(0, lhsSize) + "..." + sqlTextRaw.substring(sqlTextRawSize-rhsSize);
    }
    
  //------------------------------------------------------------------------------
    public void configEvmons() throws InterruptedException, RtmonException, SQLException {
        final String _method = "configEvmons: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        // Holding the map lock keeps the set of connections fixed while each one is configured in
        // the order locking, thresholds, activities. An exception stops configuration of the
        // remaining connections.
        synchronized(_monDbconns) {
            for (MonConnLuwAbstract monDbconn: _monDbconns.values()) {
                monDbconn.configEvmonLocking();
                monDbconn.configEvmonThresh();
                monDbconn.configEvmonActivities();
            }
        }
    }

  //------------------------------------------------------------------------------
    /**
     * Apply the filters and create a new MonDataDbconn object (if filters != null).
     * Queries without filters share their queue with the given object.
     * If filters is null, then the existing object is returned.
     * @return the filtered MonDataDbconn
     * @throws RtmonException
     */
    private MonDataDbconn copyFiltered(String dbconnId, String[] queryIds,
        MonFilter[][] filters, MonDataDbconn monDataDbconn) throws RtmonException {
        final String _method = "copyFiltered: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        // filters is indexed in parallel with queryIds. A null entry for a query shares its queue
        // with the input instead of cloning it.
        if (filters == null) {
            return monDataDbconn;
        } else {
            MonDataDbconn result = new MonDataDbconn(dbconnId);
            for (int qid = 0; qid < queryIds.length; qid++) {
                String queryId = queryIds[qid];
                MonFilter[] queryIdFilters = filters[qid];
                ArrayDeque<MonQueryResult> queryIdMemQ;
                if (queryIdFilters == null)
                    queryIdMemQ = monDataDbconn.getMonQueryQueue(queryId);
                else {
                    queryIdMemQ = monDataDbconn.getMonQueryQueueClone(queryId);
                    if (queryIdMemQ != null) {
                        // The query of the first entry drives the filter column lookup for every
                        // entry. A non-null queue here must hold at least one entry, because
                        // peekFirst() returns null on an empty deque.
                        MonQueryAbstract monQueryAbstract = queryIdMemQ.peekFirst().getMonQuery();
                        setFilterColumnIndexes(monQueryAbstract, queryIdFilters);
                        // Each pass removes the head and appends a rebuilt result at the tail. So
                        // size() stays constant, the loop rotates every entry exactly once, and
                        // the clone keeps its original order with only the filtered rows.
                        for (int entry = 0; entry < queryIdMemQ.size(); entry++) {
                            MonQueryResult mqrOld = queryIdMemQ.remove();
                            MonQueryResult mqrNew = new MonQueryResult(monQueryAbstract, mqrOld.getTimestamp());
                            ArrayList<Object[]> rowsOld = mqrOld.getRowsUnsorted();
                            for (Object[] row: rowsOld) {
                                if (rowPassesFilters(queryIdFilters, row)) {
                                    mqrNew.addResultRow(row);
                                }
                            }
                            queryIdMemQ.add(mqrNew);
                        }
                    }
                }
                // Queries with no queue are left out of the result.
                if (queryIdMemQ != null) {
                    result.addMonQueryResultArrayDeque(queryId, queryIdMemQ);
                }
            }
            return result;
        }
    }
        
  //------------------------------------------------------------------------------
    @Override
    public boolean createUserBaseline(String ubaseId, String dbconnId, long startMs, long stopMs,
        String ownerId) throws InterruptedException, RtmonException, SQLException {
        final String _method = "createUserBaseline: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + ubaseId);
        }
        AggOp aggOps[] = {
            AggOp.AVG,
            AggOp.MAX,
            AggOp.MIN,
            AggOp.NUM,
            AggOp.SSD,
        };
        ArrayList<UserBaselineRow> userBaselineData = new ArrayList<UserBaselineRow>(64);

        // The repo connection is checked before the arguments, so a missing repo is reported even
        // for invalid input.
        RepoDbconnAbstract repoDbconn = getRepoDbconn();
        if (repoDbconn == null) {
            throw new RtmonException("RtmonEngine::" + _method + "no repo DB; cannot create user baseline '" +
                ubaseId + "'");
        }
        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();

        validateDbconnId(dbconnId);
        validateIdNontrivial(ubaseId, "ubaseId");
        // Both bounds must be positive, and stopMs must be strictly after startMs.
        if (startMs <= 0) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " startMs " + startMs + " <= 0");
        }
        if (stopMs <= 0) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " stopMs " + stopMs + " <= 0");
        }
        if (stopMs <= startMs) {
            throw new RtmonException("RtmonEngine::" + _method + ubaseId +
                " stopMs " + stopMs + " <= startMs " + startMs);
        }
        // if already exists, then throw exception (delete must be done explicitly)
        int ubaseInt = getMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
        // A positive mapping int means the id is already in use, so the caller must delete it
        // first.
        if (ubaseInt > 0) {
            throw new RtmonException("RtmonEngine::" + _method + "ubaseId '" + ubaseId +
                "' already exists");
        }
        // This creates the mapping; a result of 0 means none could be made.
        ubaseInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
        if (ubaseInt == 0) {
            throw new RtmonException("RtmonEngine::" + _method + "could not create ubaseInt for ubaseId '" +
                ubaseId + "'");
        }
        
        String[] queryIds = getBaselineQueryIds();
        HashMap<String, AggResult> aggResults = getHistAggSingleDb(dbconnId, queryIds,
            startMs, stopMs, aggOps);
        for (String queryId: queryIds) {
            AggResult aggResult = aggResults.get(queryId);
            if (aggResult == null)
                continue; // no matching data for queryId and timestamps

            Object[][][] aggData3D = aggResult.getData3D();
            for (String colId: aggResult.getExtendedColIds()) {
              // null means the metric is not baselined. "" means one value per metric, stored with
              // subset 0 from row 0. Any other string names the column whose value identifies each
              // subset row.
              String metricStatus = metricIsBaselined(queryId, colId);
              if (metricStatus != null) {
                int queryInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_QUERY, queryId);
                int colIdx = aggResult.getExtendedColIndex(colId);
                int colInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_COL, colId);
                if (!"".equals(metricStatus)) {
                  int subsetIdx = aggResult.getExtendedColIndex(metricStatus);
                  // Data3D is indexed by aggregate op ordinal, then row, then column. The first
                  // op's layer supplies the row count.
                  for (int subsetRow = 0; subsetRow < aggData3D[aggOps[0].ordinal()].length; subsetRow++) {
                    int subsetInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_SUBSET,
                        (String)aggData3D[aggOps[0].ordinal()][subsetRow][subsetIdx]);
                    UserBaselineRow userBaselineRow = userBaselineExtractRowFromAgg(ubaseInt, queryInt, colInt,
                        subsetInt, aggData3D, subsetRow, colIdx);
                    userBaselineData.add(userBaselineRow);
                  }
                } else {
                  UserBaselineRow userBaselineRow = userBaselineExtractRowFromAgg(ubaseInt, queryInt, colInt,
                      0, aggData3D, 0, colIdx);
                  userBaselineData.add(userBaselineRow);
                }
              }
            }
        }
        
        if (userBaselineData.size() > 0) {
            int dbconnInt = setGetMapIntFromMapId(RtmonPersistMapType.MT_DBCONN, dbconnId);
            rtmonPersist.persistUserBaseline(ubaseInt, dbconnInt, startMs, stopMs, ownerId,
                userBaselineData);
            return true;
        } else {
            // With no baselined data nothing is persisted. The mapping created above is removed so
            // the same ubaseId can be used again.
            rtmonPersist._rtmonPersistMap.deleteString(RtmonPersistMapType.MT_UBASE, ubaseId);
            return false;
        }
    }

  //------------------------------------------------------------------------------
    private StringBuilder data1DToJson(Object[] data) {
        final String _method = "data1DToJson: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        StringBuilder json = new StringBuilder();
        // A null array still yields an empty JSON array.
        if (data == null)
            return json.append("[]");
        json.append('[');
        for (int col = 0; col < data.length; col++) {
            if (col != 0)
                json.append(',');
            if (data[col] != null) {
                // Numbers are written unquoted via toString(). Everything else is quoted and
                // escaped by stringToJson.
                if (data[col] instanceof Number)
                    json.append(data[col].toString());
                else
                    json.append('\"').append(stringToJson(data[col].toString())).append('\"');
            } else
                json.append("null");  // null representation in JSON
        }
        json.append(']');
        return json;
    }

  //------------------------------------------------------------------------------
    private StringBuilder data2DToJson(Object[][] data) {
        final String _method = "data2DToJson: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        StringBuilder json = new StringBuilder();
        if (data == null)
            return json.append("[]");
        json.append('[');
        for (int row = 0; row < data.length; row++) {
            if (row != 0)
                json.append(',');
            // The newline after each row is JSON whitespace and only affects layout. A null row
            // becomes [].
            json.append(data1DToJson(data[row])).append('\n');
        }
        json.append(']');
        return json;
    }

  //------------------------------------------------------------------------------
    @Override
    public void deleteUserBaseline(String ubaseId) throws InterruptedException, RtmonException, SQLException {
        final String _method = "deleteUserBaseline: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + ubaseId);
        }
        RepoDbconnAbstract repoDbconn = getRepoDbconn();
        if (repoDbconn == null) {
            throw new RtmonException("RtmonEngine::" + _method + "no repo DB; cannot delete user baseline '" +
                ubaseId + "'");
        }
        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
        rtmonPersist.deleteUserBaseline(ubaseId);
    }

  //------------------------------------------------------------------------------
    @Override
    public void disableQueryGroup(String dbconnId, String groupId) throws RtmonException {
        final String _method = "disableQueryGroup: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + groupId);
        }
        // Both the connection and the group id are validated before the group state changes.
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        validateGroupIdExists(groupId);
        monDbconn.disableQueryGroup(groupId);
    }

  //------------------------------------------------------------------------------
    @Override
    public void enableQueryGroup(String dbconnId, String groupId) throws RtmonException {
        final String _method = "enableQueryGroup: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + dbconnId + " " + groupId);
        }
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        validateGroupIdExists(groupId);
        monDbconn.enableQueryGroup(groupId);
    }

  //------------------------------------------------------------------------------
    // Find the prior row with the same ROW_ID key as rowCurr, searching after lastMatch[0].
    // On a match, lastMatch[0] is set to the matching prior row.
    private Object[] findJoinRow(Object[] rowCurr, ArrayList<Object[]> monRowsPrior, int row,
        int[] lastMatch, ArrayList<Integer> rowIdIdxs, String queryId) throws RtmonException {
        final String _method = "findJoinRow: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method + queryId);
        }
        if (monRowsPrior == null || monRowsPrior.size() == 0)
            return null;
        // Without ROW_ID columns, rows cannot be paired, so only a single prior row is accepted.
        if (rowIdIdxs.size() == 0) {
            // no rowIds key col(s), so assume only a single input row should be returned
            if (monRowsPrior.size() == 1)
                return monRowsPrior.get(0);
            throw new RtmonException("RtmonEngine::" + _method + "queryId " + queryId +
                " has no ROW_ID cols but returned > 1 row");
        }
        String joinKey = MonQueryResult.makeCompositeKey(rowCurr, rowIdIdxs);
        // The search only moves forward from the last match, so current rows must meet their prior
        // rows in the same key order. Start with lastMatch[0] = -1 to include the first row. A
        // matching row at or before lastMatch[0] is not returned.
        for (int prior = lastMatch[0] + 1; prior < monRowsPrior.size(); prior++) {
            Object[] rowPrior = monRowsPrior.get(prior);
            String joinKeyPrior = MonQueryResult.makeCompositeKey(rowPrior, rowIdIdxs);
            if (joinKey.equals(joinKeyPrior)) {
                lastMatch[0] = prior;
                return monRowsPrior.get(prior);
            }
        }
        return null;
    }

  //------------------------------------------------------------------------------
    // Search the input joinKeysArray for a match to the specified targetJoinKey, starting at
    // row fromRow[0].
    // The fromRow array is used to both indicate where to start the search AND
    // to indicate where to resume subsequent searches, relative to previous searches.
    private int findMatchingInputRow(String targetJoinKey, String[] joinKeysArray, int[] fromRow) {
        final String _method = "findMatchingInputRow: ";
        if (_log.logTraceIsActive()) {
            _log.logTrace("RtmonEngine::" + _method);
        }
        int matchRow = -1;  // no match or no joinKeys
        for (int row = fromRow[0]; row < joinKeysArray.length; row++) {
            if (targetJoinKey.equals(joinKeysArray[row])) {
                matchRow = row;
                break;
            }
        }
        // fromRow is left unchanged on a miss, so the next search rescans from the same row.
        if (matchRow >= 0) // match was found
            fromRow[0] = matchRow + 1;  // for next search, start at next row
        return matchRow;
    }
	
	

	
	/**
	 * Reduces each query's time series to one value per cell for each requested AggOp, over the
	 * window startMs to stopMs. Queries with no entry in monSeries are skipped without error.
	 */
	private HashMap<String, AggResult> getAggHelperSingleDb(String dbconnId, String[] queryIds, long startMs, long stopMs, AggOp[] aggOps, HashMap<String, SeriesResult> monSeries){
		String _method = "getAggHelperSingleDb: ";

		if (_log.logTraceIsActive()){
			_log.logTrace("RtmonEngine::getAggHelperSingleDb: "+dbconnId);
		}

		// A value of -1 on either bound becomes 0 before it reaches aggregate.
		if (startMs == -1) {
			startMs = 0;
		}
		if (stopMs == -1) {
			stopMs = 0;
		}
		
		HashMap<String, AggResult> monAgg = null;
		MonConnAbstract monConn = this.getMonConn(dbconnId);
		
		// queryIds must not be null; its length only sizes the map.
		monAgg = new HashMap<String, AggResult>(queryIds.length, 2f);

		for (String queryId : queryIds){
			SeriesResult seriesResult = monSeries.get(queryId);
			if (seriesResult != null){
				MonQueryAbstract monQuery = this.getMonQuery(queryId);
				ColRole[] colRoles = monQuery.getExtendedColRoles();
				Object[][][] seriesData = seriesResult.getData();
				int cardTime = seriesData.length;
				// Shape is taken from the first time step and first row, so each series needs at
				// least one timestamp and one row, and every step must have the same shape.
				int cardRow  = seriesData[0].length;
				int cardCol  = seriesData[0][0].length;
				long[] timestampsMs = seriesResult.getTimestamps();
				AggResult aggResult = new AggResult(timestampsMs, monQuery);
				// One buffer is refilled for each non-ROW_ID cell and passed to aggregate every
				// time, so its contents change after each call returns.
				Object[] aggInputs = new Object[cardTime];
				// Indexed by AggOp ordinal. Only the slots for requested ops are allocated; the
				// rest stay null and are never read.
				Object[][][] data = new Object[AggOp.values().length][][];

				// allocate and connect arrays.  Must do it here so inner loop will not have if (data[][] == null) test
				for (AggOp aggOp : aggOps){
					data[aggOp.ordinal()] = new Object[cardRow][cardCol];
					aggResult.setData(aggOp, data[aggOp.ordinal()]);
				}

				for (int row = 0; row < cardRow; ++row){
					for (int col = 0; col < cardCol; ++col){
						// colRoles must have at least cardCol entries. ROW_ID columns identify the
						// row, so they are copied from the first time step into every op's table
						// rather than aggregated.
						if (colRoles[col] == ColRole.ROW_ID) {
							for (AggOp aggOp : aggOps){
								data[aggOp.ordinal()][row][col] = seriesData[0][row][col];
							}
						} else {
							for (int time = 0; time < cardTime; ++time){
								aggInputs[time] = seriesData[time][row][col];
							}
							for (AggOp aggOp : aggOps){
								data[aggOp.ordinal()][row][col] = this.aggregate(aggOp, aggInputs, timestampsMs, startMs, stopMs);
							}
						}
					}
				}
								
				monAgg.put(queryId, aggResult);
			}
		}
		
		// Metadata is added only when the connection id is known, so a missing DBCONN_METADATA_ID
		// entry means the connection was not found.
		if (monConn != null){
			AggResult aggResult = new AggResult(null, null);
			aggResult.setDbconnMetadata(monConn.getMetadata());
			monAgg.put(DBCONN_METADATA_ID, aggResult);
		}
		
        return monAgg;
 	}
    
    
    /**
     * Retrieve monitoring data  
     * 
	 * @param monType        monitoring type (background/refresh/demand/demand delta)
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned.
     * @param deltaMs        delta time in milliseconds for monType = DEMAND_DELTA
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId.
     * @throws               RtmonException if a Rtmon engine related error occurs
    */
	private HashMap<String, HashMap<String, QueryResult>> getAnyDataHelper(MonType monType, String[] dbconnIds, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
		String _method = "getAnyDataHelper: ";

		if (_log.logTraceIsActive()){
			_log.logTrace("RtmonEngine::getAnyDataHelper: ");
		}

		HashMap<String, HashMap<String, QueryResult>> monData = null;

		// if dbconnIds null, derive array of all dbconnIds
		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = this.getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
		}

		// loop through connections, get monitoring data from each
		monData = new HashMap<String, HashMap<String, QueryResult>>(dbconnIds.length, 2f);
		// A repeated dbconnId overwrites the earlier entry. A monType other than the four handled
		// adds no entry for that id.
		for (String dbconnId : dbconnIds){
			if (monType == MonType.BACKGROUND){
				monData.put(dbconnId, this.getMonDataSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.REFRESH){
				monData.put(dbconnId, this.getMonDataRefreshSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.DEMAND) {
				monData.put(dbconnId, this.getDemandDataSingleDb(dbconnId, queryIds));
			} else if (monType == MonType.DEMAND_DELTA) {
				monData.put(dbconnId, this.getDemandDeltaSingleDb(dbconnId, queryIds, deltaMs));
			}
		}


		return monData;
	}
 


    
    /**
     * Retrieve the automatic baselines.
     * @param   dbconnIds - array of identifiers of databases for which we want automatic baselines.  If null,
     *                     all databases are used.
     * @param   queryIds   - array of identifiers of query for which we want baselines.  Must not be null.
     * @return  a HashMap of HashMaps keyed by dbconnId and queryId, or null if there is no repository
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
     */
    @Override
    public HashMap<String, HashMap<String, BaselineResult>> getAutoBaseline(String[] dbconnIds, String[] queryIds) 
    		throws InterruptedException, RtmonException, SQLException
    {
        String _method = "getAutoBaseline: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getAutoBaseline: ");
        }

        
        // get a ref to the repository
        RepoDbconnAbstract repoDbconn = this._repoDbconn;
        // Returns before any validation, so without a repository even bad ids or a null queryIds
        // give null.
        if (repoDbconn == null){
        	return null;
        }
        
        // if dbconnIds specified, validate them.
        // if they are not specified, get them all.
        if (dbconnIds != null){
            // Ids are validated before queryIds is checked, so an unknown dbconnId is reported
            // first.
            for (String dbconnId : dbconnIds){
                this.validateDbconnId(dbconnId);
            }
        } else {
        	ArrayList<String> dbconnIdsList = this.getDbconnIds();
        	dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
        }

        if (queryIds == null) {
        	throw new RtmonException("RtmonEngine::getAutoBaseline:  queryIds null");
        }



        RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
        return rtmonPersist.getAutoBaselines(dbconnIds, queryIds);
    }
    
    
 
    
    /**
     * Retrieve the automatic baselines for the
     * database identified by the dbconnId.
     * @param   dbconnId - identifier of database for which we want baseline
     * @param   queryIds  - array of identifiers of query for which we want baselines.  Must not be null.
	 * @return  a HashMap of baseline results keyed by queryId, or null if there is no repository
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
    */
    @Override
    public HashMap<String, BaselineResult> getAutoBaselineSingleDb(String dbconnId, String[] queryIds) throws InterruptedException, RtmonException, SQLException{
        String _method = "getAutoBaselineSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getAutoBaselineSingleDb: ");
        }

        // Going through getAutoBaseline means the single id is validated as well.
        HashMap<String, HashMap<String, BaselineResult>> baselineData = this.getAutoBaseline(new String[] {dbconnId}, queryIds);

        if (baselineData != null){
        	return baselineData.get(dbconnId);
        } else {
        	return null;
        }
    }	
    
    

    /**
     * @return true if autobaselines are enabled
    */
    @Override
    public boolean getAutoBaselinesEnabled(){

    	// use the existence of a baseline to determine if they are enabled
    	if (this._baselines.size() > 0){
    		// Reads the size without taking the _baselines lock.
    		return true;
    	} else {
    		return false;
    	}
    }
    
    
 
    
    /**
     * @return an array of query identifiers which have baselines
    */
    @Override
    public String[] getBaselineQueryIds(){
        String _method = "getBaselineQueryIds: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getBaselineQueryIds: ");
        }

        Set<String> queryIds;
        synchronized (this._baselines){
        	// keySet is a live view of the map, so it is copied to an array while the lock is
        	// still held.
        	queryIds = this._baselines.keySet();

        	return queryIds.toArray(new String[queryIds.size()]);
        }
    }
    
    
     
    
    /**
     * @return the array of baselines that are defined for a query id
    */
    @Override
    public Baseline[] getBaselines(String queryId){
        String _method = "getBaselines: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getBaselines: "+queryId);
        }

        ArrayList<Baseline> baselines;
        synchronized (this._baselines){
        	// The map lock is released before the list lock is taken, so the two locks are never
        	// held together.
        	baselines = this._baselines.get(queryId);
        }
        if (baselines == null){
        	return new Baseline[0];
        }
        // Each baseline list is guarded by its own monitor; code that changes a list must
        // synchronize on that list.
        synchronized (baselines){
        	return baselines.toArray(new Baseline[baselines.size()]);
        }
    }
    
     
    
    /**
     * @return the monitoring connection config options
     * @param   dbconnId          - identifier of a database whose monitoring data we want
     * @throws  RtmonException    if a Rtmon engine related error occurs
    */
    @Override
    public RtmonConfig getConfig(String dbconnId) throws RtmonException{
        String _method = "getConfig: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getConfig: "+dbconnId);
        }

        MonConnLuwAbstract monDbconn = this.validateAndGetDbconn(dbconnId);
        return monDbconn.getConfig();
    }
    
     
    
	
	/**
	 * @return a {@link MonConnAbstract} object or null if not found
	 * @param   connId  - connection identifier
	*/
	public MonConnAbstract getMonConn (String connId){
		// LUW connections are searched first, so an id present in both maps resolves to the LUW
		// connection. Each map is locked on its own.
		MonConnAbstract monConn = null;

        synchronized (this._monDbconns){
    		monConn = this._monDbconns.get(connId);
        }
        if (monConn == null){
        	synchronized (this._jmonConns){
        		monConn = this._jmonConns.get(connId);
        	}	
        }
		return monConn;
	}
    
    
    
	/**
	 * @param   dbconnInt     - database integer identifier
     * @see 	getDbconnIntFromDbconnId
     * @return  dbconnId
     * @throws  SQLException if a database related error occurs 
    */
     @Override
     public String getDbconnIdFromDbconnInt(int dbconnInt) throws InterruptedException, RtmonException, SQLException{
     	// Inverse of getDbconnIntFromDbconnId; both go through the MT_DBCONN mapping.
     	return this.getMapIdFromMapInt(RtmonPersistMapType.MT_DBCONN, dbconnInt);
     }
		
    
    
	/**
	 * @return dbconnInt
	 * @param   dbconnId      - database identifier
     * @throws  InterruptedException if the thread is interrupted
     * @throws  RtmonException if a Rtmon engine related error occurs
     * @throws  SQLException if a database related error occurs
	 * @see 	getDbconnIdFromDbconnInt
    */
     @Override
     public int getDbconnIntFromDbconnId(String dbconnId) throws InterruptedException, RtmonException, SQLException{
     	return this.getMapIntFromMapId(RtmonPersistMapType.MT_DBCONN, dbconnId);
     }
    
    
    
    /**
     * @return the array list of unique identifiers for the monitored databases
     */
    @Override
    public ArrayList<String> getDbconnIds(){
        String _method = "getDbconnIds: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDbconnIds: ");
        }

        // A copy made under the lock, so callers may change or iterate it without holding
        // _monDbconns.
        ArrayList<String> dbconnIds = new ArrayList<String>();
        synchronized (this._monDbconns){
            for (String dbconnId : this._monDbconns.keySet()){
            	dbconnIds.add(dbconnId);
            }
            return dbconnIds;
        }
    }

    
    
    
    
    /**
     * @return the array list of unique identifiers for the databases whose monitoring is on
     */
    @Override
    public ArrayList<String> getDbconnIdsMonitoringOn(){
        String _method = "getDbconnIdsMonitoringOn: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDbconnIdsMonitoringOn: ");
        }

        ArrayList<String> dbconnIds = new ArrayList<String>();
        synchronized (this._monDbconns){
        	for (MonConnLuwAbstract monDbconn : this._monDbconns.values()){
            	if (monDbconn.getMonitoringOn()){
            		dbconnIds.add(monDbconn.getConnId());
            	}
            }
            return dbconnIds;
        }
    }


    

    /**
     * Retrieve on-demand monitoring data in the foreground
     * 
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned. Must not be null.
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId. The inner hashmap will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, HashMap<String, QueryResult>> getDemandData(String[] dbconnIds, String[] queryIds) throws InterruptedException, RtmonException, SQLException {
         String _method = "getDemandData: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandData: ");
         }

         // -1 is ignored for DEMAND; only DEMAND_DELTA uses deltaMs.
         return getAnyDataHelper(MonType.DEMAND, dbconnIds, queryIds, -1);
    }
 
    
    

	
    /**
     * Retrieve on-demand monitoring data from one database and query using parameters.
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    @Override
    public HashMap<String, QueryResult> getDemandDataPrammedSingleDbAndQuery(String dbconnId, String queryId, Object[] prams) throws RtmonException, SQLException {
         String _method = "getDemandDataPrammedSingleDbAndQuery: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDataPrammedSingleDbAndQuery: "+dbconnId);
         }

         // -1 makes the helper take a single sample with no prior.
         return getDemandPrammedHelper(dbconnId, queryId, -1, prams);
    }
 

    

    /**
     * Retrieve on-demand monitoring data from one database and a list of queries.
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, QueryResult> getDemandDataSingleDb(String dbconnId, String[] queryIds) throws InterruptedException, RtmonException, SQLException{
        String _method = "getDemandDataSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandDataSingleDb: "+dbconnId);
        }

        return this.getDemandHelperSingleDb(dbconnId, queryIds, -1);
    }
 
    
    
    /**
     * Retrieve on-demand delta monitoring data in the foreground
     * 
     * @param dbconnIds      array of connection identifiers whose data should be returned. If null, retrieve data for all monitored databases.
     * @param queryIds       array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs        delta time in milliseconds
     * @return               a HashMap of HashMaps. The key of the outer HashMap is the dbconnId.  The key of the inner HashMap is the queryId.
     * @throws               InterruptedException if the thread is interrupted
     * @throws               RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, HashMap<String, QueryResult>> getDemandDelta(String[] dbconnIds, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException {
         String _method = "getDemandDelta: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDelta: ");
         }

         return getAnyDataHelper(MonType.DEMAND_DELTA, dbconnIds, queryIds, deltaMs);
    }
 
    
     
    
    /**
     * Retrieve on-demand delta monitoring data using parameters
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param deltaMs           size of delta in milliseconds.  Must be greater than 0.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    @Override
    public HashMap<String, QueryResult> getDemandDeltaPrammedSingleDbAndQuery(String dbconnId, String queryId, long deltaMs, Object[] prams) throws RtmonException, SQLException{
         String _method = "getDemandDeltaPrammedSingleDbAndQuery: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandDeltaPrammedSingleDbAndQuery: "+dbconnId);
         }
         // Rejected here, although the helper would treat 0 or less as a plain non-delta request.
         if (deltaMs <= 0){
        	 throw new RtmonException("RtmonEngine::getDemandDeltaPrammedSingleDbAndQuery: deltaMs <= 0");
         }

         return getDemandPrammedHelper(dbconnId, queryId, deltaMs, prams);
    }

    
	
    /**
     * Retrieve the on-demand delta monitoring data in the foreground
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs        delta time in milliseconds
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    @Override
    public HashMap<String, QueryResult> getDemandDeltaSingleDb(String dbconnId, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
        String _method = "getDemandDeltaSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandDeltaSingleDb: "+dbconnId);
        }
        
        // Rejected here, although the helper would treat 0 or less as a plain on-demand request.
        if (deltaMs <= 0){
        	throw new RtmonException("RtmonEngine::getDemandDeltaSingleDb: deltaMs <= 0");
        }

        return this.getDemandHelperSingleDb(dbconnId, queryIds, deltaMs);
    }

	

    /**
     * Helper function which retrieves on-demand monitoring data.  If
     * deltaMs > 0, it will be a delta retrieval
     * 
     * @param dbconnId      identifier of dbconn for which we want to get on-demand monitoring
     * @param queryIds      array of query identifiers whose data should be returned. Must not be null.
     * @param deltaMs       delta time in milliseconds. If not greater than 0, perform on-demand retrieval.
     * @return              a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata. 
     * @throws              InterruptedException if the thread is interrupted
     * @throws              RtmonException if a Rtmon engine related error occurs
     * @throws              SQLException if a database related error occurs 
    */    
    private HashMap<String, QueryResult> getDemandHelperSingleDb(String dbconnId, String[] queryIds, long deltaMs) throws InterruptedException, RtmonException, SQLException{
        // Returns an empty map, with no metadata entry, when the connection id is unknown. When
        // the connection has no monitoring thread it logs a warning and returns only the metadata
        // entry.
        String _method = "getDemandHelperSingleDb: ";

        if (_log.logTraceIsActive()){
            _log.logTrace("RtmonEngine::getDemandHelperSingleDb: "+dbconnId);
        }

        MonConnAbstract monDbconn;
        MonDataDbconn monDataDemand = null;
        MonDataDbconn monDataDemandPrior = null;

        if (queryIds == null) {
        	throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: queryIds null");
        }

        monDbconn = getMonConn(dbconnId);
    	if (monDbconn == null){
    		_log.logWarning("RtmonEngine::getDemandHelperSingleDb: connId '"+dbconnId+"' not defined");
    	}
		
        // handle demand monitoring
        HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(queryIds.length, 2f);
        if (monDbconn != null){
            RtmonThreadAbstract rtmonThread = monDbconn.getThread();
            if (rtmonThread != null){

            	// handle special on-demand processing for queries that do deltas
            	if (deltaMs > 0){
            		
            		// collect ids of queries that do deltas
            		ArrayList<String> deltaQueryIdsList = new ArrayList<String>();
            		for (String queryId : queryIds){
            			MonQueryAbstract monQuery = getDemandQuery(queryId);
            			if (monQuery == null){
            	    		throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: on-demand queryId '"+queryId+"' not defined");
            			}
            			if (monQuery.hasDelta()){
            				deltaQueryIdsList.add(queryId);
            			}
            		}
            		
            		// if there are any queries to do a delta, do one.
            		// the idea is to do any queries that do delta's at the same time
            		if (deltaQueryIdsList.size() > 0){
            			String[] deltaQueryIds = deltaQueryIdsList.toArray(new String[deltaQueryIdsList.size()]);
                		monDataDemandPrior = rtmonThread.doMonForeground(MonType.DEMAND, deltaQueryIds);
            			// Holds the caller's thread for deltaMs; with 5000, the two samples are
            			// about 5 s apart. An interrupt ends the wait and is thrown to the
            			// caller.
            			Thread.sleep(deltaMs);
            		}
            		
            	}                		
            	// do the real demand processing for all the query id's
            	monDataDemand = rtmonThread.doMonForeground(MonType.DEMAND, queryIds);

            	// loop through query id's.
    			for (String queryId : queryIds){
    				MonQueryAbstract monQuery = getDemandQuery(queryId);
        			if (monQuery == null){
        	    		throw new RtmonException("RtmonEngine::getDemandHelperSingleDb: on-demand queryId '"+queryId+"' not defined");
        			}
        			// Called after sampling, so the first query with a stored error aborts the
        			// whole call and discards the results gathered so far.
        			monQuery.throwErrorIfAny();

    				MonQueryResult monQueryResultDemand = monDataDemand.getMonQueryResult(queryId);
                	MonQueryResult monQueryResultDemandPrior;
                	// No prior sample exists when deltaMs is 0 or less, or when no requested query
                	// has deltas. The result is then built from the single sample.
                	if (monDataDemandPrior != null){
                		monQueryResultDemandPrior = monDataDemandPrior.getMonQueryResult(queryId);
                	} else {
                		monQueryResultDemandPrior = null;
                	}
                	QueryResult queryResult = this.monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResultDemand, monQueryResultDemandPrior);
                	// Null results are left out, so a requested query id may be absent from the
                	// map.
                	if (queryResult != null){
                		monData.put(queryId, queryResult);
                	}
    			}
		            
            } else {
            	_log.logWarning("RtmonEngine::getDemandHelperSingleDb: dbconnId '"+dbconnId+"' monitoring not enabled");
            }
        
	        // put metadata for this connection in output
        	QueryResult  queryResult = new QueryResult(0, null);
	        queryResult.setDbconnMetadata(monDbconn.getMetadata());
	        monData.put(DBCONN_METADATA_ID, queryResult);
        }
        
        return monData;
    }

	

    /**
     * Helper function which retrieves on-demand monitoring data using parameters
     * 
     * @param dbconnId          identifier of database that agent should query
     * @param queryId           identifier of query whose data should be returned.
     * @param deltaMs           delta milliseconds.  If not greater than 0, retrieve nondelta.
     * @param prams             array of parameter value objects.  Should be null if the query has no parameters.
     * @return                  a HashMap keyed by queryId. It will contain an additional entry under the key DBCONN_METADATA_ID that holds the connection metadata.
     * @throws RtmonException if a Rtmon engine related error occurs
     * @throws SQLException if a database related error occurs 
     */    
    private HashMap<String, QueryResult> getDemandPrammedHelper(String dbconnId, String queryId, long deltaMs, Object[] prams) throws RtmonException, SQLException {
         String _method = "getDemandPrammedHelper: ";

         if (_log.logTraceIsActive()){
             _log.logTrace("RtmonEngine::getDemandPrammedHelper: "+dbconnId);
         }

         MonConnAbstract monDbconn;
         boolean doDelta = false;
         MonQueryResult monQueryResult;
         MonQueryResult monQueryResultPrior = null;
         QueryResult    queryResult = null;
         
         if (queryId == null) {
         	throw new RtmonException("RtmonEngine::getDemandPrammedHelper: queryId null");
         }

         monDbconn = getMonConn(dbconnId);
     	if (monDbconn == null){
     		_log.logWarning("RtmonEngine::getDemandPrammedHelper: connId '"+dbconnId+"' not defined"+" (queryId '"+queryId+"')");
     	}
     	
        // Capacity 2 fits the one query result plus the metadata entry.
        HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(2, 2f);

	    // The query must exist even when the connection is unknown; otherwise this throws.
	    MonQueryAbstract monQuery = this.getDemandQuery(queryId);
		if (monQuery == null){
    		throw new RtmonException("RtmonEngine::getDemandPrammedHelper: on-demand queryId '"+queryId+"' not defined");
		}
		
		// if this monitoring has delta's and a deltaMs was specified, then prepare to do 2 iterations
		if (deltaMs > 0){
			if (monQuery.hasDelta()){
				doDelta = true;
			}
		}
		
        if (monDbconn != null){
            RtmonThreadAbstract rtmonThread = monDbconn.getThread();
            if (rtmonThread != null){            	
            	if (doDelta){
	            	// The same parameters are used for both samples, so the two readings are
	            	// comparable.
	            	monQueryResultPrior = rtmonThread.doMonPrammed(queryId, prams);
			        // An interrupt shortens the wait, the interrupt status is kept, and processing continues.
			        try {Thread.sleep(deltaMs);} catch (InterruptedException _e){ Thread.currentThread().interrupt(); }
            	}
		        monQueryResult = rtmonThread.doMonPrammed(queryId, prams);
		        queryResult = this.monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResult, monQueryResultPrior);
		        monData.put(queryId, queryResult);
			} else {
				_log.logWarning("RtmonEngine::getDemandPrammedHelper: dbconnId '"+dbconnId+"' monitoring not enabled");
			}
	        
        	// put metadata for this connection in output
        	queryResult = new QueryResult(0, null);
	        queryResult.setDbconnMetadata(monDbconn.getMetadata());
	        monData.put(DBCONN_METADATA_ID, queryResult);
        }
        
		return monData;
	}

	/*
	 * getDemandQuery()
	 *
	 * Returns the demand query
	 */
	MonQueryAbstract getDemandQuery (String queryId) {

		final String ROUTINE = "RtmonEngine::getDemandQuery: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + queryId);

		return _queryVault.getDemandQuery(queryId);
	}

	@Override
	public boolean getEvmonLockingActive(String dbconnId) throws RtmonException {

		final String ROUTINE = "RtmonEngine::getEvmonLockingActive: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + dbconnId);

		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		return monDbconn.getEvmonLockingActive();
	}

	@Override
	public HashMap<String, HashMap<String, AggResult>> getHistAgg(String[] dbconnIds, String[] queryIds,
			long startMs,
			long stopMs,
			AggOp[] aggOps) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistAgg: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getHistAggFiltered(dbconnIds, queryIds, startMs, stopMs, aggOps, null);
	}

	@Override
	public HashMap<String, AggResult> getHistAggSingleDb(String dbconnId,
			String[] queryIds,
			long startMs,
			long stopMs,
			AggOp[] aggOps) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistAggSingleDb: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getHistAggSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, aggOps, null);
	}

	@Override
	public HashMap<String, HashMap<String, AggResult>> getHistAggFiltered(String[] dbconnIds, 
			String[] queryIds,
			long startMs,
			long stopMs,
			AggOp[] aggOps,
			MonFilter[][] filters) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistAggFiltered: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		// The pair (0, -1) is rejected: a start of 0 selects in-memory data only, and that
		// combination is refused here.
		if (startMs == 0 && stopMs == -1)
			throw new RtmonException (ROUTINE + "illegal (startMs, stopMs) combo (0, -1)");

		// A null dbconnIds means every connection returned by getDbconnIds().
		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
		}

		// Series for all connections are fetched in one call, then aggregated per connection
		// below.
		HashMap<String, HashMap<String, SeriesResult>> histSeriesDbconnMap = getHistSeriesFiltered(dbconnIds, queryIds, startMs, stopMs, filters);

		HashMap<String, HashMap<String, AggResult>> histAggDbconnMap = new HashMap<String, HashMap<String, AggResult>>(dbconnIds.length, 2.0f);

		for (String dbconnId : dbconnIds) {

			// This is null when the series result has no entry for this dbconnId.
			HashMap<String, SeriesResult> histSeriesDbconn = histSeriesDbconnMap.get(dbconnId);

			HashMap<String, AggResult> histAggDbconn = getAggHelperSingleDb(dbconnId, queryIds, startMs, stopMs, aggOps, histSeriesDbconn);

			histAggDbconnMap.put(dbconnId, histAggDbconn);
		}

		return histAggDbconnMap;
	}

	@Override
	public HashMap<String, AggResult> getHistAggSingleDbFiltered(String dbconnId,
			String[] queryIds,
			long startMs,
			long stopMs,
			AggOp[] aggOps,
			MonFilter[][] filters) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistAggSingleDbFiltered: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		HashMap<String, HashMap<String, AggResult>> multiDbResult =
				getHistAggFiltered(new String[] {dbconnId}, queryIds, startMs, stopMs, aggOps, filters);

		// Returns only this connection's entry from the multi-connection result.
		return multiDbResult.get(dbconnId);
	}

	@Override
	public HashMap<String, HashMap<String, SeriesResult>> getHistSeries(String[] dbconnIds, String[] queryIds,
			long startMs,
			long stopMs) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistSeries: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getHistSeriesFiltered (dbconnIds, queryIds, startMs, stopMs, null);
	}

	@Override
	public HashMap<String, SeriesResult> getHistSeriesSingleDb(String dbconnId, String[] queryIds,
			long startMs,
			long stopMs) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistSeriesSingleDb: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getHistSeriesSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, null);
	}

	@Override
	public HashMap<String, HashMap<String, SeriesResult>> getHistSeriesFiltered(String[] dbconnIds, String[] queryIds,
				long startMs, long stopMs,
				MonFilter[][] filters) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistSeriesFiltered: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		RepoDbconnAbstract repoDbconn = null;
		RtmonPersist rtmonPersist = null;

		if (startMs == 0 && stopMs == -1)
			throw new RtmonException (ROUTINE + "illegal (startMs, stopMs) combo (0, -1)");

		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
		}

		if (queryIds == null)
			throw new RtmonException(ROUTINE + "queryIds null");

		// Every queryId is checked before any data is read, so one undefined or failed query stops
		// the whole request.
		for (String queryId : queryIds) {
			MonQueryAbstract monQuery = getMonQuery (queryId);
			if (monQuery == null)
				throw new RtmonException(ROUTINE + "background queryId '" + queryId + "' not defined");
			monQuery.throwErrorIfAny();
		}

		// Take a snapshot of the repository reference under its mutex, so the rest of the method
		// works with one value even if _repoDbconn is replaced meanwhile.
		synchronized (_repoDbconnMutex) {
			repoDbconn = _repoDbconn;
		}

		// With no repository, or with startMs of 0, the answer comes only from the in-memory cache
		// and the repository is never read.
		if (repoDbconn == null || startMs == 0) {

			// The in-memory path has no -1 sentinel, so -1 is mapped to a start of 0 and a stop of
			// 1 before the call.
			if (startMs == -1) startMs = 0l;
			if (stopMs == -1) stopMs = 1l;
			HashMap<String, HashMap<String, SeriesResult>> monSeries =
					getMonSeriesFiltered(dbconnIds, queryIds, startMs, stopMs, filters);
			return monSeries;
		}

		if (repoDbconn != null)
			rtmonPersist = repoDbconn.getRtmonPersist();
	
		HashMap<String, HashMap<String, SeriesResult>> histSeries =
				new HashMap<String, HashMap<String, SeriesResult>>(dbconnIds.length, 2.0f);
	
		HashMap<String, MonDataDbconn> histDataDbconnMap = 
				new HashMap<String, MonDataDbconn>(dbconnIds.length, 2.0f);
	
		// First, gather all historical (persisted) data for all <dbconnIds> involved -- conditional based on (rtmonPersist != null)
	
		if (rtmonPersist != null) {
	
			// The repository is read only when startMs is -1 or the window starts more than an
			// hour back (3600 * 1000 = 3,600,000 ms). A start 30 minutes ago skips the repository
			// and is answered from the cache alone.
			if (startMs == -1 || System.currentTimeMillis() - startMs > 3600l * 1000l) {

				for (int qid = 0; qid < queryIds.length; qid++) {
					String queryId = queryIds[qid];
					MonFilter[] queryIdFilters;
					// filters is indexed in parallel with queryIds, so when it is not null it
					// needs an entry at every position of queryIds.
					if (filters == null)
						queryIdFilters = null;
					else
						queryIdFilters = filters[qid];
					// Each call adds its rows into histDataDbconnMap, building one MonDataDbconn
					// per dbconnId across all queryIds.
					rtmonPersist.getRepoData(dbconnIds, queryId,
							startMs, stopMs, queryIdFilters,
							histDataDbconnMap);
				}
			}
		}
	
		for (String dbconnId : dbconnIds) {
	
			// Merge data in from in-mem cache
			MonDataDbconn monDataDbconn = getMemCacheEntry(dbconnId);
	
			if (monDataDbconn != null) {
				// The cache entry is passed through copyFiltered for these queryIds and filters
				// before it is merged with the repository rows.
				monDataDbconn = copyFiltered(dbconnId, queryIds, filters, monDataDbconn);
				MonDataDbconn histDataDbconn = histDataDbconnMap.get(dbconnId);
				// histDataDbconn is null when the repository returned nothing for this dbconnId.
				histDataDbconn = MonDataDbconn.mergeData(dbconnId, queryIds, startMs, stopMs, monDataDbconn, histDataDbconn);
	
				histDataDbconnMap.put(dbconnId, histDataDbconn);
				monDataDbconn = null;
			}
	
			// Transform data into series
			MonDataDbconn histDataDbconn = histDataDbconnMap.get(dbconnId);
			HashMap<String, SeriesResult> monSeriesSingleDb = transformSeries(dbconnId, queryIds, startMs, stopMs , histDataDbconn);
	
			histSeries.put(dbconnId, monSeriesSingleDb);
		}
	
		return histSeries;
	}

	@Override
	public HashMap<String, SeriesResult> getHistSeriesSingleDbFiltered(String dbconnId, String[] queryIds,
			long startMs,
			long stopMs,
			MonFilter[][] filters) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getHistSeriesSingleDbFiltered: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		HashMap<String, HashMap<String, SeriesResult>> multiDbResult =
				getHistSeriesFiltered(new String[] {dbconnId}, queryIds, startMs, stopMs, filters);

		// Returns only this connection's entry from the multi-connection result.
		return multiDbResult.get(dbconnId);
	}

	private String[] getJoinKeys(Object[][] data, MonQueryAbstract monQuery) {

		final String ROUTINE = "RtmonEngine::getDemandQueryIds: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		if (data == null)
			return null;

		// The join key of each row is built from the columns whose role is ROW_ID. The result has
		// one key per row and is null for null data.
		ArrayList<Integer> rowIdIdxs = monQuery.getColRoleIdxs(ColRole.ROW_ID);

		String[] joinKeys = new String[data.length];
		for (int row = 0; row < data.length; row++)
			joinKeys[row] = MonQueryResult.makeCompositeKey(data[row], rowIdIdxs);

		return joinKeys;
	}

	@Override
	public long getJvmTzOffsetMs() {

		final String ROUTINE = "RtmonEngine::getJvmTzOffsetMs: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		TimeZone jvmTz = TimeZone.getDefault();
		long jvmTzOffsetMs = jvmTz.getRawOffset();

		// DST savings are added only while the current instant is in daylight time. For example, a
		// raw offset of -18,000,000 ms plus 3,600,000 ms of savings gives -14,400,000 ms.
		if (jvmTz.useDaylightTime()) {
			if (jvmTz.inDaylightTime(new Date ()))
				jvmTzOffsetMs += jvmTz.getDSTSavings();
		}

		return jvmTzOffsetMs;
	}

	@Override
	public long getJvmTzRawOffsetMs() {

		final String ROUTINE = "RtmonEngine::getJvmTzRawOffsetMs: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		// This is the offset without daylight saving, so it does not change with the season.
		TimeZone jvmTz = TimeZone.getDefault();
		long jvmTzRawOffsetMs = jvmTz.getRawOffset();

		return jvmTzRawOffsetMs;
	}

	@Override
	public IRtmonLog getLogger() {

		final String ROUTINE = "RtmonEngine::getLogger: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return _log;
	}

	/*
	 * getMapIdFromMapInt()
	 *
	 * Used to look up string Id from internal int mapping
	 */
	private String getMapIdFromMapInt (RtmonPersistMapType mt, int mapInt) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getMapIdFromMapInt: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + mt + " " + mapInt);

		// Returns null when no repository is configured.
		RepoDbconnAbstract repoDbconn = _repoDbconn;
		if (repoDbconn != null)
			return repoDbconn._rtmonPersist._rtmonPersistMap.getString(mt, mapInt);
		return null;
	}

	/*
	 * getMapIntFromMapId()
	 *
	 * Used to translate string ID value to internal intId value
	 */
	int getMapIntFromMapId(RtmonPersistMapType mt, String mapId) throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getMapIntFromMapId: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + mt + " " + mapId);

		// Returns 0 when no repository is configured.
		RepoDbconnAbstract repoDbconn = _repoDbconn;
		if (repoDbconn != null)
			return repoDbconn._rtmonPersist._rtmonPersistMap.getInt(mt, mapId);
		return 0;
	}

	/*
	 * getMemCacheEntry()
	 *
	 * Get/find in-mem data table cache element for given dbconnId
	 */
	MonDataDbconn getMemCacheEntry(String dbconnId) {

		MonDataDbconn dbconn;
		// _monData is guarded by its own monitor, separate from _repoDbconnMutex.
		synchronized (_monData) {
			dbconn = _monData.get(dbconnId);
		}

		return dbconn;
	}
	/*
	 * getMonAgg() - aggregates over in-memory monitor series
	 */

	@Override
	public HashMap<String, HashMap<String, AggResult>> getMonAgg (String[] dbconnIds, String[] queryIds,
			long startMs, long stopMs, AggOp[] aggOps) throws RtmonException {

		final String ROUTINE = "RtmonEngine::getMonAgg: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getMonAggFiltered(dbconnIds, queryIds, startMs, stopMs, aggOps, null);
	}

	@Override
	public HashMap<String, AggResult> getMonAggSingleDb (String dbconnId, String[] queryIds,
			long startMs, long stopMs, AggOp[] aggOps) throws RtmonException {

		final String ROUTINE = "RtmonEngine::getMonAggSingleDb: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + dbconnId);

		return getMonAggSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, aggOps, null);
	}

	@Override
	public HashMap<String, HashMap<String, AggResult>> getMonAggFiltered (String[] dbconnIds, String[] queryIds,
			long startMs, long stopMs,
			AggOp[] aggOps,
			MonFilter[][] filters) throws RtmonException {

		final String ROUTINE = "RtmonEngine::getMonAggFiltered: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
 		}

		HashMap<String, HashMap<String, AggResult>> monAgg = new HashMap<String, HashMap<String, AggResult>>(dbconnIds.length, 2.0f);

		for (String dbconnId : dbconnIds)
			monAgg.put(dbconnId, getMonAggSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, aggOps, filters));

		return monAgg;
	}

	@Override
	public HashMap<String, AggResult> getMonAggSingleDbFiltered (String dbconnId, String[] queryIds,
			long startMs, long stopMs,
			AggOp[] aggOps,
			MonFilter[][] filters) throws RtmonException {

		final String ROUTINE = "RtmonEngine::getMonAggSingleDbFiltered: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE + dbconnId);

		// At least one aggregation op is required. The check runs before any series is fetched.
		if (aggOps == null || aggOps.length == 0)
			throw new RtmonException (ROUTINE + "aggOps null or empty");

		HashMap<String, SeriesResult> monSeries = getMonSeriesSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, filters);
		// Aggregation runs over the in-memory series only; the repository is not consulted on this
		// path.
		return getAggHelperSingleDb(dbconnId, queryIds, startMs, stopMs, aggOps, monSeries);
	}

	/*
	 * getMonData()
	 * 
	 * For the given dbconnIds and queryIds, get the BACKGROUND data
	 * 
	 * String key for outer HashMap is dbconnId
	 * String key for inner HashMap is queryId
	 */

	@Override
	public HashMap<String, HashMap<String, QueryResult>> getMonData (String[] dbconnIds, String[] queryIds)
			throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getMonData: ";

		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getAnyDataHelper(MonType.BACKGROUND, dbconnIds, queryIds, -1l);
	}

	/*
	 * getMonDataRefresh()
	 * 
	 * For the given dbconnIds and queryIds, get the REFRESH data
	 * 
	 * String key for outer HashMap is dbconnId
	 * String key for inner HashMap is queryId
	 */

	@Override
	public HashMap<String, HashMap<String, QueryResult>> getMonDataRefresh (String[] dbconnIds, String[] queryIds)
			throws InterruptedException, RtmonException, SQLException {

		final String ROUTINE = "RtmonEngine::getMonDataRefresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(ROUTINE);

		return getAnyDataHelper(MonType.REFRESH, dbconnIds, queryIds, -1l);
	}

	@Override
	public HashMap<String, QueryResult> getMonDataRefreshSingleDb(String dbconnId, String[] queryIds)
			throws InterruptedException, RtmonException, SQLException {
		final String _method = "getMonDataRefreshSingleDb: ";
		if (_log.logTraceIsActive())
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		
		if (queryIds == null) {
			throw new RtmonException("RtmonEngine::getMonDataRefreshSingleDb: queryIds null");
		}
		
		MonConnAbstract monDbconn = getMonConn(dbconnId);
		// An unknown dbconn only logs a warning, and the caller gets an empty map with no metadata
		// entry.
		if (monDbconn == null) {
			_log.logWarning("RtmonEngine::" + _method + "connId '" + dbconnId + "' not defined");
		}
		
		// With load factor 2.0 the table holds up to twice its capacity before resizing, so it
		// trades lookup speed for less memory.
		HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(queryIds.length, 2.0F);
		if (monDbconn != null) {
			// Thread object for this dbconn
			RtmonThreadAbstract rtmonThread = monDbconn.getThread();
			if (rtmonThread != null) {
				// Issue a refresh in the foreground
				MonDataDbconn monDataDbconnRefresh = rtmonThread.doMonForeground(MonType.REFRESH, queryIds);
				// Cached background data
				MonDataDbconn monDataDbconn = getMemCacheEntry(dbconnId);
				// Transform to queryResults
				for (String queryId : queryIds) {
					MonQueryAbstract monQuery = getMonQuery(queryId);
					if (monQuery == null) {
						throw new RtmonException("RtmonEngine::getMonDataRefreshSingleDb: background queryId '" + queryId + "' not defined");
					}
					// A query holding an error ends the whole call with an exception; results
					// already built for earlier ids in queryIds are not returned.
					monQuery.throwErrorIfAny();
					MonQueryResult monQueryResultRefresh = monDataDbconnRefresh.getMonQueryResult(queryId);
					MonQueryResult[] monQueryResultCached = null;
					if (monDataDbconn != null) {
						monQueryResultCached = monDataDbconn.getMonQueryResultPair(queryId);
					}
					// Index of the cached record used as prior to the refresh
					int lastRecord = 0;
					// Record 1 can be picked only when both cached records exist; with only one,
					// record 0 is used as the prior. For example, cached[0] at 2000 ms and a
					// refresh at 1500 ms means cached[1] is the prior; equal timestamps keep
					// record 0.
					if (monQueryResultCached != null && monQueryResultCached[0] != null && monQueryResultCached[1] != null) {
						if (monQueryResultRefresh != null) {
							if (monQueryResultCached[0].getTimestamp() > monQueryResultRefresh.getTimestamp())
								// Cached record 0 is newer than the refresh, so use record 1 as prior
								lastRecord = 1;
						}
					}
					// Ignore failures in transformation, just do not add to queryResult
					QueryResult queryResult;
					// With no cache entry, or an empty slot at the chosen index, the refresh
					// result is transformed without a prior.
					if (monQueryResultCached == null || monQueryResultCached[lastRecord] == null) {
						queryResult = monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResultRefresh, null);
					} else {
						queryResult = monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResultRefresh, monQueryResultCached[lastRecord]);
					}
					if (queryResult != null) {
						monData.put(queryId, queryResult);
					}
				}
			} else {
				_log.logWarning("RtmonEngine::" + _method + "dbconnId '" + dbconnId + "' monitoring not enabled");
			}
			// Add hidden query with just the dbconn metadata
			QueryResult queryResult = new QueryResult(0L, null);
			// The metadata entry is added even when monitoring is not enabled, so the map may hold
			// only this key. It is put after the query results, so it replaces any query result
			// stored under the same id.
			queryResult.setDbconnMetadata(monDbconn.getMetadata());
			monData.put(DBCONN_METADATA_ID, queryResult);
		}
		return monData;
	}

	@Override
	public HashMap<String, QueryResult> getMonDataSingleDb(String dbconnId, String[] queryIds) throws RtmonException {
		final String _method = "getMonDataSingleDb: ";
		if (_log.logTraceIsActive())
			_log.logTrace("RtmonEngine::" + _method + dbconnId);

		if (queryIds == null) {
			throw new RtmonException("RtmonEngine::getMonDataSingleDb: " + dbconnId + " queryIds null");
		}
		
		MonConnAbstract monConn = getMonConn(dbconnId);
		if (monConn == null) {
			_log.logWarning("RtmonEngine::" + _method + "connId '" + dbconnId + "' not defined");
			// Cached data may still be returned, without metadata.
		}

		HashMap<String, QueryResult> monData = new HashMap<String, QueryResult>(queryIds.length, 2.0F);
		MonDataDbconn monDataDbconn = getMemCacheEntry(dbconnId);
		if (monDataDbconn != null) {
			// Transform to query results
			for (String queryId : queryIds) {
				MonQueryAbstract monQuery = getMonQuery(queryId);
				if (monQuery == null) {
					throw new RtmonException("RtmonEngine::getMonDataSingleDb: background queryId '" + queryId + "' not defined");
				}
				monQuery.throwErrorIfAny();
				MonQueryResult[] monQueryResultPair = monDataDbconn.getMonQueryResultPair(queryId);
				// Ignore failures in transformation, just do not add to queryResult
				QueryResult queryResult = monQueryResultPairToQueryResult(dbconnId, queryId, monQuery, monQueryResultPair[0], monQueryResultPair[1]);
				if (queryResult != null) {
					monData.put(queryId, queryResult);
				}
			}
		}
		if (monConn != null) {
			// Add hidden query with just the dbconn metadata
			QueryResult queryResult = new QueryResult(0L, null);
			queryResult.setDbconnMetadata(monConn.getMetadata());
			monData.put(DBCONN_METADATA_ID, queryResult);
		}

		return monData;
	}

	MonQueryAbstract getMonQuery(String queryId) {
		return _queryVault.getMonQuery(queryId);
	}

	@Override
	public HashMap<String, HashMap<String, SeriesResult>> getMonSeries(String[] dbconnIds, String[] queryIds, long startMs,
			long stopMs) throws RtmonException {
		final String _method = "getMonSeries: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
	
		return getMonSeriesFiltered(dbconnIds, queryIds, startMs, stopMs, null);
	}

	@Override
	public HashMap<String, SeriesResult> getMonSeriesSingleDb(String dbconnId, String[] queryIds, long startMs, long stopMs)
			throws RtmonException {
		final String _method = "getMonSeriesSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		}
	
		return getMonSeriesSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, null);
	}

	@Override
	public HashMap<String, HashMap<String, SeriesResult>> getMonSeriesFiltered(String[] dbconnIds, String[] queryIds,
			long startMs, long stopMs, MonFilter[][] filters) throws RtmonException {
		final String _method = "getMonSeriesFiltered: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
	
		// Return a map where key is connId; null dbconnIds means all
		if (dbconnIds == null) {
			ArrayList<String> dbconnIdsList = getDbconnIds();
			dbconnIds = dbconnIdsList.toArray(new String[dbconnIdsList.size()]);
		}
	
		HashMap<String, HashMap<String, SeriesResult>> monSeries = 
				new HashMap<String, HashMap<String, SeriesResult>>(dbconnIds.length, 2.0F);
		// An empty dbconnIds gives an empty map without checking queryIds. Otherwise the first
		// failing dbconn throws, and no partial map is returned.
		for (String dbconnId : dbconnIds) {
			monSeries.put(dbconnId, getMonSeriesSingleDbFiltered(dbconnId, queryIds, startMs, stopMs, filters));
		}
		return monSeries;
	}

	@Override
	public HashMap<String, SeriesResult> getMonSeriesSingleDbFiltered(String dbconnId, String[] queryIds, long startMs,
			long stopMs, MonFilter[][] filters) throws RtmonException {
		final String _method = "getMonSeriesSingleDbFiltered: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		}
	
		if (queryIds == null) {
			throw new RtmonException("RtmonEngine::getMonSeriesSingleDbFiltered: queryIds null");
		}
	
		// Validate the requested queries
		for (String queryId : queryIds) {
			MonQueryAbstract monQuery = getMonQuery(queryId);
			if (monQuery == null) {
				throw new RtmonException("RtmonEngine::getMonSeriesSingleDbFiltered: background queryId '" + queryId + "' not defined");
			}
			monQuery.throwErrorIfAny();
		}
	
		// Copy cache, then filter
		MonDataDbconn monDataDbconn = getMemCacheEntry(dbconnId);
		// With no cache entry, transformSeries receives null for this dbconn.
		if (monDataDbconn != null) {
			monDataDbconn = copyFiltered(dbconnId, queryIds, filters, monDataDbconn);
		}
	
		return transformSeries(dbconnId, queryIds, startMs, stopMs, monDataDbconn);
	}

	/**
	 * Reads go through the same mutex that guards setting the repo dbconn.
	 */
	RepoDbconnAbstract getRepoDbconn() {
		// synchronize if someone else is setting dbconn
		synchronized (_repoDbconnMutex) {
			return _repoDbconn;
		}
	}

	public boolean getRepoDbconnIsSet() {
		// synchronize if someone else is setting dbconn
		synchronized (_repoDbconnMutex) {
			return (_repoDbconn != null);
		}
	}

	long getRepoPruningBlackoutMs(String dbconnId) {
		final String _method = "getRepoPruningBlackoutMs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		}
		
		MonConnLuwAbstract monDbconn;
		try {
			monDbconn = validateAndGetDbconn(dbconnId);
		} catch (RtmonException exc) {
			// Any failure to look up the dbconn falls back to the engine-wide configured blackout
			// instead of propagating.
			return _rtmonConfig._repoPruningBlackoutMs;
		}
		return monDbconn.getRepoPruningBlackoutMs();
	}

	long getRepoRetentionMs(String dbconnId) {
		final String _method = "getRepoRetentionMs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		}
		
		MonConnLuwAbstract monDbconn;
		try {
			monDbconn = validateAndGetDbconn(dbconnId);
		} catch (RtmonException exc) {
			// As with the blackout, an unknown dbconn gets the engine-wide retention value.
			return _rtmonConfig._repoRetentionMs;
		}
		return monDbconn.getRepoRetentionMs();
	}

	@Override
	public boolean getRtmonAutoBaselineTest() {
		return _rtmonConfig._rtmonAutoBaselineTest;
	}

	@Override
	public String[] getSqlTextSingleDb(String dbconnId, ExecId[] execIds, int sqlSize) throws RtmonException, SQLException {
		final String _method = "getSqlTextSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
	
		validateIdNontrivial(dbconnId, "dbconnId");
	
		if (execIds == null || execIds.length == 0) {
			throw new RtmonException("RtmonEngine::getSqlTextSingleDb: execIds null or empty");
		}
		
		String[] sqlTexts = new String[execIds.length];
		// Texts are fetched one at a time in execIds order, so sqlTexts[i] belongs to execIds[i],
		// and any exception ends the whole call.
		for (int eid = 0; eid < execIds.length; ++eid) {
			sqlTexts[eid] = getSqlTextSingleDbAndExecId(dbconnId, execIds[eid], sqlSize);
		}
		return sqlTexts;
	}

	@Override
	public String getSqlTextSingleDbAndExecId(String dbconnId, ExecId execId, int sqlSize)
			throws RtmonException, SQLException {
		final String _method = "getSqlTextSingleDbAndExecId: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
	
		// The single exec id is passed as the only parameter row of the demand query.
		HashMap<String, QueryResult> pcQueryResults =
				getDemandDataPrammedSingleDbAndQuery(dbconnId, "rtmonOdSqlText", new byte[][] { execId._execId });
	
		// The key must match the query id used in the request just above.
		QueryResult pcQueryResult = pcQueryResults.get("rtmonOdSqlText");
		if (pcQueryResult != null) {
			Object[][] data = pcQueryResult.getData();
			// The SQL text is taken from the first column of the first row.
			if (data.length > 0 && data[0][0] != null) {
				String sqlTextRaw = (String) data[0][0];
				return chopSql(sqlTextRaw, sqlSize);
			}
		}
	
		// The caller gets null when the demand query returns no result for this exec id.
		return null;
	}

	@Override
	public String getStmtTypeIdFromStmtTypeInt(int stmtTypeInt) throws InterruptedException, RtmonException, SQLException {
		return getMapIdFromMapInt(RtmonPersistMapType.MT_STMT_TYPE, stmtTypeInt);
	}

	@Override
	public int getStmtTypeIntFromStmtTypeId(String stmtTypeId) throws InterruptedException, RtmonException, SQLException {
		return getMapIntFromMapId(RtmonPersistMapType.MT_STMT_TYPE, stmtTypeId);
	}

	@Override
	public ArrayList<UserBaselineDirEntry> getUserBaselineDirSingleDb(String dbconnId)
			throws InterruptedException, RtmonException, SQLException {
		final String _method = "getUserBaselineDirSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + dbconnId);
		}
	
		RepoDbconnAbstract repoDbconn = getRepoDbconn();
		if (repoDbconn == null) {
			throw new RtmonException(
					"RtmonEngine::getUserBaselineDirSingleDb: no repo DB; cannot get user baseline directory for dbconnId '"
							+ dbconnId + "'");
		}
		// Read the user baseline directory from the repo DB
		RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
		return rtmonPersist.getUserBaselineDirSingleDb(dbconnId);
	}

	@Override
	public HashMap<String, HashMap<String, BaselineResult>> getUserBaseline(String[] ubaseIds, String[] queryIds) throws InterruptedException, RtmonException, SQLException {
		final String _method = "getUserBaseline: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		RepoDbconnAbstract repoDbconn = _repoDbconn;
		if (repoDbconn == null) {
			// Unlike getUserBaselineDirSingleDb, a missing repo DB gives null here rather than an
			// exception.
			return null;
		}
	
		if (ubaseIds != null) {
			// Every ubaseId is validated before queryIds is checked for null.
			for (String ubaseId : ubaseIds) {
				validateUbaseId(ubaseId);
			}
			
			if (queryIds == null) {
				throw new RtmonException("RtmonEngine::getUserBaseline: queryIds null");
			}
			
			RtmonPersist rtmonPersist = repoDbconn.getRtmonPersist();
			return rtmonPersist.getUserBaselines(ubaseIds, queryIds);
		} else {
			throw new RtmonException("RtmonEngine::getUserBaseline: ubaseIds null");
		}
	}

	@Override
	public HashMap<String, BaselineResult> getUserBaselineSingleDb(String ubaseId, String[] queryIds) throws InterruptedException, RtmonException, SQLException {
		final String _method = "getUserBaselineSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + ubaseId);
		}
	
	    HashMap<String, HashMap<String, BaselineResult>> baselineData = getUserBaseline(new String[] { ubaseId }, queryIds);
	    if (baselineData != null) {
	    	// This is null when there is no repo DB, or when the result has no entry for ubaseId.
	    	return baselineData.get(ubaseId);
	    } else {
	    	return null;
	    }
	}

	@Override
	public void jmonAddMonConn(String jconnId, JmonType jmonType, String jconnUrl) throws RtmonException {
		final String _method = "jmonAddMonConn: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId + " " + jmonType + " " + jconnUrl);
		}
	
		validateJconnIdNontrivial(jconnId);
		
	    // The id is checked and reserved under one lock, so two concurrent adds of the same id
	    // cannot both pass. The set is shared by all connection kinds, so an id already used by
	    // another kind is refused too.
	    synchronized (_monConnIdsAll) {
	    	if (_monConnIdsAll.contains(jconnId)) {
	    		throw new RtmonException("RtmonEngine::jmonAddMonConn: mon target '" + jconnId + "' is already defined");
	    	}
	    	_monConnIdsAll.add(jconnId);
	    }
	
	    // The connection is created and stored under a separate lock from the id reservation, so
	    // the id is already reserved before the connection appears in the map.
	    synchronized (_jmonConns) {
			MonConnJmon jmonConn = new MonConnJmon(this, jconnId, jmonType, jconnUrl, _rtmonConfig);
			_jmonConns.put(jconnId, jmonConn);
	    }
	
	    _log.logInfo("RtmonEngine::" + _method + jconnId + " Jmon conn added");
	}

	@Override
	public void jmonAddDemandQuery(String queryId, JmonType jmonType, String[] parsePath, JmonMetric[] jmonMetrics,
			String restUrlSuffix) throws RtmonException {
		final String _method = "jmonAddDemandQuery: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + queryId);
		}
	
		_queryVault.jmonAddDemandQuery(queryId, jmonType, parsePath, jmonMetrics, restUrlSuffix);
	}

	@Override
	public void jmonAddMonQuery(String queryId, JmonType jmonType, String[] parsePath, JmonMetric[] jmonMetrics,
			String restUrlSuffix) throws RtmonException {
		final String _method = "jmonAddMonQuery: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + queryId);
		}
	
		_queryVault.jmonAddMonQuery(queryId, jmonType, parsePath, jmonMetrics, restUrlSuffix);
	}

	MonQueryJmon jmonGetQuery(String queryId, JmonType jmonType) {
		return _queryVault.jmonGetQuery(queryId, jmonType);
	}

	@Override
	public void jmonSetMonCacheWidthMs(String jconnId, long monCacheWidthMs) throws RtmonException {
		final String _method = "jmonSetMonCacheWidthMs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId);
		}
	
		validateMonCacheWidthMs(monCacheWidthMs);
		MonConnJmon jmonConn = validateAndGetJmonConn(jconnId);
		jmonConn.setMonCacheWidthMs(monCacheWidthMs);
	}

	@Override
	public void jmonSetMonCacheWidthMsAll(long monCacheWidthMs) throws RtmonException {
		final String _method = "jmonSetMonCacheWidthMsAll: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}

		// The width is validated before anything is changed, so a bad value leaves both the config
		// and the connections as they were.
		validateMonCacheWidthMs(monCacheWidthMs);
		// The new width goes into the shared config first and is then pushed to every connection
		// that already exists.
		_rtmonConfig._monCacheWidthMs = monCacheWidthMs;
		// Immediately apply changed conf. to existing jmonConn's
		synchronized (_jmonConns) {
			for (String jconnId : _jmonConns.keySet()) {
				jmonSetMonCacheWidthMs(jconnId, monCacheWidthMs);
			}
		}
	}

	@Override
	public void jmonSetMonCycleTimeMs(String jconnId, long monCycleTimeMs) throws RtmonException {
		final String _method = "jmonSetMonCycleTimeMs: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId);
		}

		validateMonCycleTimeMs(monCycleTimeMs);
		MonConnJmon jmonConn = validateAndGetJmonConn(jconnId);
		jmonConn.setMonCycleTimeMs(monCycleTimeMs);
	}
	

	/**
	 * Sets monitoring cycle time for all registered JMON connections.
	 * 
	 * @param monCycleTimeMs monitoring cycle time in milliseconds
	 * @throws RtmonException
	 */
	@Override
	public void jmonSetMonCycleTimeMsAll(long monCycleTimeMs) throws RtmonException {
		final String _method = "jmonSetMonCycleTimeMsAll: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		// Validation runs before anything is stored, so a rejected value leaves both the config
		// and every connection unchanged.
		validateMonCycleTimeMs(monCycleTimeMs);
		_rtmonConfig._monCycleTimeMs = monCycleTimeMs;
		// The map stays locked for the whole loop so its key set is not changed by code that also
		// synchronizes on it; the nested call may lock it again, which Java's reentrant monitors
		// allow. If one connection throws, the loop stops, the config already holds the new value,
		// and later connections keep their old cycle time.
		synchronized (_jmonConns) {
			for (String jconnId : _jmonConns.keySet()) {
				jmonSetMonCycleTimeMs(jconnId, monCycleTimeMs);
			}
		}
	}
	
	/**
	 * Starts monitoring of a JMON connection
	 * 
	 * @param jconnId JMON connection ID
	 * @throws RtmonException
	 */
	@Override
	public void jmonStartMonitoring(String jconnId) throws RtmonException {
		final String _method = "jmonStartMonitoring: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId);
		}
		MonConnJmon jmonConn = validateAndGetJmonConn(jconnId); 
		jmonConn.startMonitoring();
	}
	
	/**
	 * Starts monitoring of a JMON connection immediately
	 * 
	 * @param jconnId JMON connection ID
	 * @throws RtmonException
	 */
	@Override
	public void jmonStartMonitoringImmediate(String jconnId) throws RtmonException {
		final String _method = "jmonStartMonitoringImmediate: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId);
		}
		MonConnJmon jmonConn = validateAndGetJmonConn(jconnId); 
		jmonConn.startMonitoringImmediate();
	}
	
	/**
	 * Starts monitoring of all registered JMON connections
	 * 
	 * @throws RtmonException
	 */
	@Override
	public void jmonStartMonitoringAll() throws RtmonException {
		final String _method = "jmonStartMonitoringAll: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		// The first connection that throws aborts the loop, so the remaining connections are not
		// started.
		synchronized (_jmonConns) {
			for (String jconnId : _jmonConns.keySet()) {
				jmonStartMonitoring(jconnId);
			}
		}
	}

	/**
	 * Stops monitoring of a JMON connection
	 * 
	 * @param jconnId JMON connection ID
	 * @throws RtmonException
	 */
	@Override
	public void jmonStopMonitoring(String jconnId) throws RtmonException {
		final String _method = "jmonStopMonitoring: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + jconnId);
		}
		MonConnJmon jmonConn = validateAndGetJmonConn(jconnId);
		jmonConn.stopMonitoring();
	}
	
	/**
	 * Stops monitoring of all registered JMON connections
	 * 
	 * @throws RtmonException
	 */
	@Override
	public void jmonStopMonitoringAll() throws RtmonException {
		final String _method = "jmonStopMonitoringAll: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		// As with starting, an exception from one connection leaves the rest still monitoring.
		synchronized (_jmonConns) {
			for (String jconnId : _jmonConns.keySet()) {
				jmonStopMonitoring(jconnId);
			}
		}
	}
	
	/**
	 * Loads JDBC driver for Db2, if not loaded yet.
	 */
	private void loadJdbcDriver() {
		final String _method = "loadJdbcDriver: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		// The flag is set only after a successful load, so a missing driver is logged and retried
		// on the next call instead of being thrown.
		if (!_jdbcDriverLoaded) {
			try {
				Class.forName("com.ibm.db2.jcc.DB2Driver");
				_jdbcDriverLoaded = true;
			} 
			catch (ClassNotFoundException exc) {
				_log.logError("RtmonEngine::" + _method + "JDBC driver com.ibm.db2.jcc.DB2Driver class not found", exc);
			}
		}
	}

	/**
	 * Null gives "[]"; for example {3, 5} gives "[3,5]".
	 */
	private  StringBuilder long1DToJson(long[] data) {
		final String _method = "long1DToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		StringBuilder json = new StringBuilder();
		if (data == null) {
			return json.append("[]");
		}
		json.append('[');
		for (int col=0; col<data.length; col++) {
			if (col != 0) {
				json.append(',');
			}
			json.append(data[col]);
		}
		json.append(']');
		return json;
	}
	
	MonQueryLuw luwGetQuery(String queryId) {
		return _queryVault.luwGetQuery(queryId);
	}
	
	/**
	 * Checks if a metric is baselined, either directly or in subsettings.
	 * 
	 * @param queryId query ID
	 * @param colId       column (metric) name 
	 * @return "" if metric is baselined directly, subsetting names if metric is baselined in subsets,
	 *         or null if metric is not baselined.
	 */
	String metricIsBaselined(String queryId, String colId) {
		ArrayList<Baseline> baselines;
		// Only the lookup holds the map lock; the list is then iterated under its own lock, so the
		// two locks are never held together.
		synchronized (_baselines) {
			baselines = _baselines.get(queryId);
		} // synchronized (_baselines) {
		if (baselines == null) {
			return null;
		}
		synchronized (baselines) {
			// The first baseline whose column matches decides the result; a null subset column is
			// reported as "" to mean baselined directly.
			for (Baseline baseline : baselines) {
				if (baseline._colId.equals(colId)) {
					String subsetting = baseline.getSubsetColId();
					if (subsetting == null) {
						subsetting = "";
					}
					return subsetting;
				}
			} // for 
		} // synchronized (baselines) 
		return null;
	}
	
	/**
	 * <p>Converts aggregated multi-database monitoring data into a JSON formatted string.
	 * 
	 * @param aggData aggregation results
	 * @return JSON formatted string with monitoring data
	 */
	@Override
	public String monAggToJson(HashMap<String, HashMap<String, AggResult>> aggData) {
		final String _method = "monAggToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		if (aggData == null) {
			return "{}";
		}
		StringBuilder json = new StringBuilder();
		json.append('{');
		boolean firstDbconnId = true;
		for (String dbconnId : aggData.keySet()) {
			if (!firstDbconnId) {
				json.append(',');
			}
			firstDbconnId = false;
			HashMap<String, AggResult> dbconnData = aggData.get(dbconnId);
			json.append("\n\n\"").append(dbconnId).append("\":").append(monAggToJsonSingleDb(dbconnData));
		} // for
		json.append('}');
		return json.toString();
	}
	
	/**
	 * Converts aggregated single-database monitoring data into a JSON formatted string.
	 * 
	 * @param dbconnData aggregation results
	 * @return JSON formatted string with the monitoring data
	 */
	@Override
	public StringBuilder monAggToJsonSingleDb(HashMap<String, AggResult> dbconnData) {
		final String _method = "monAggToJsonSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		boolean firstQueryId = true;
		StringBuilder json = new StringBuilder();
		if (dbconnData == null) {
			return json.append("{}");
		}
		json.append('{');
		
		// Metadata is written first whatever the map order; clearing the flag makes the first
		// query entry get a leading comma.
		AggResult aggResult = dbconnData.get(DBCONN_METADATA_ID);
		if (aggResult != null) {
			firstQueryId = false;
			MonConnMetadata metadata = aggResult.getDbconnMetadata();
			json.append(monDbconnMetadataToJson(metadata));
		}
		
		for (String queryId : dbconnData.keySet()) {
			if (DBCONN_METADATA_ID.equals(queryId)) {
				continue; // metadata already processed
			}
			if (!firstQueryId) {
				json.append(',');
			}
			firstQueryId = false;
			// Every key other than the metadata ID is expected to map to a non-null result.
			aggResult = dbconnData.get(queryId);
			json.append("\n\n\"").append(queryId).append("\":{\n\"timestamps\":");
			json.append(long1DToJson(aggResult.getTimestamps()));
			json.append(",\n\"colIds\":").append(data1DToJson(aggResult.getExtendedColIds()));
			json.append(",\n\"colRoles\":").append(data1DToJson(aggResult.getExtendedColRoleAbbrs()));
			// Only operations with data are written, in enum declaration order, each keyed by the
			// enum's string form.
			for (AggOp aggOp : AggOp.values()) {
				Object[][] data = aggResult.getData(aggOp);
				if (data != null) {
					json.append(",\n\"").append(aggOp).append("\":\n");
					json.append(data2DToJson(data));
				}
			} // for
			json.append('}');
		} // for
		json.append('}');
		return json; 
	}

	/**
	 * <p>Converts current multi-database monitoring data into a JSON formatted string.
	 * 
	 * @param monData monitoring data per dbconn ID
	 * @return JSON formatted string with the monitoring data
	 */
	@Override
	public String monDataToJson(HashMap<String, HashMap<String, QueryResult>> monData) {
		final String _method = "monDataToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		if (monData == null) {
			return "{}";
		}
		StringBuilder json = new StringBuilder();
		json.append('{');
		boolean firstDbconnId = true;
		for (String dbconnId : monData.keySet()) {
			if (!firstDbconnId) {
				json.append(',');
			}
			firstDbconnId = false;
			HashMap<String, QueryResult> dbconnData = monData.get(dbconnId);
			json.append("\n\n\"").append(dbconnId).append("\":").append(monDataToJsonSingleDb(dbconnData));
		} // for
		json.append('}');
		return json.toString();
	}
	

	/**
	 * <p>Converts current single database monitoring data into a JSON formatted string.
	 * 
	 * @param dbconnData monitoring data per query ID
	 * @return JSON formatted string with the monitoring data
	 */
	@Override
	public String monDataToJsonSingleDb(HashMap<String, QueryResult> dbconnData) {
		final String _method = "monDataToJsonSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		boolean firstQueryId = true;
		StringBuilder json = new StringBuilder();
		if (dbconnData == null) {
			return "{}";
		}
		json.append('{');
		
		QueryResult queryResult = dbconnData.get(DBCONN_METADATA_ID);
		if (queryResult != null) {
			firstQueryId = false;
			MonConnMetadata metadata = queryResult.getDbconnMetadata();
			json.append(monDbconnMetadataToJson(metadata));
		}
		
		for (String queryId : dbconnData.keySet()) {
			if (DBCONN_METADATA_ID.equals(queryId)) {
				continue; // metadata already processed
			}
			if (!firstQueryId) {
				json.append(',');
			}
			firstQueryId = false;
			queryResult = dbconnData.get(queryId);
			json.append("\n\n\"").append(queryId).append("\":").append(queryResultToJson(queryResult));
		} // for
		json.append('}');
		return json.toString();
	}
	
	@Override
	public StringBuilder monDbconnMetadataToJson(MonConnMetadata metadata) {
		final String _method = "monDbconnMetadataToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		StringBuilder json = new StringBuilder();
		if (metadata == null) {
			// Even without metadata the key is emitted with an empty object, so callers that
			// already cleared their first-entry flag still produce a valid member.
			return json.append("\n\n\"").append(DBCONN_METADATA_ID).append("\":{}");
		}
		
		json.append("\n\n\"" + DBCONN_METADATA_ID + "\":{");
		json.append("\n \"dbconnId\":\"").append(metadata.getDbconnId()).append('"');
		json.append("\n,\"connTimestamp\":").append(metadata.getConnTimestamp());
		json.append("\n,\"monitoringOn\":").append(metadata.getMonitoringOn());
		json.append("\n,\"dbBlackout\":").append(metadata.getDbBlackout());
		// Unlike exceptionMsg and sqlState, a null error type is written as the quoted text "null"
		// rather than JSON null.
		json.append("\n,\"errorType\":\"").append(metadata.getErrorType()).append('"');
		json.append("\n,\"exceptionCaught\":").append(metadata.getExceptionCaught());
		
		String value = metadata.getExceptionMsg();
		if (value != null) {
			// Only the exception message is passed through stringToJson; the other string fields
			// are appended as they are.
			json.append("\n,\"exceptionMsg\":\"").append(stringToJson(value)).append('"');  
		} else {
			json.append("\n,\"exceptionMsg\":null");  
		}
		
		json.append("\n,\"sqlException\":").append(metadata.getSqlException());
		json.append("\n,\"sqlErrorCode\":").append(metadata.getSqlErrorCode());

		value = metadata.getSqlState();
		if (value != null) {
			json.append("\n,\"sqlState\":\"").append(value).append('"');
		} else {
			json.append("\n,\"sqlState\":null");
		}
		json.append('}');
		return json;
	}
	
	/**
	 * Computes deltas for monitoring data.
	 * 
	 * @param monQueryResult      monQueryResult JMON monitoring data and timestamp 
	 * @param monQueryResultPrior previous monitoring data and timestamp
	 * 
	 * @return converted query result with deltas, ready for UI display
	 */
	private QueryResult monQueryResultPairToQueryResult(
			String dbconnId,
			String queryId, 
			MonQueryAbstract monQuery,
			MonQueryResult monQueryResult, 
			MonQueryResult monQueryResultPrior
			) throws RtmonException {
		final String _method = "monQueryResultPairToQueryResult: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method + queryId);
		}
		ArrayList<Integer> deltaIdxs    = null;
		long               deltaTimeMs  = -1;
		int[]              lastMatch    = new int[1];
		ArrayList<Object[]> monRowsPrior = null;
		boolean            isLuwPostDelta = false;
		QueryResult        queryResult = null;
		ArrayList<Integer> rowIdIdxs   = null;
		
		// A missing current result yields null, so callers must handle a null QueryResult.
		if (monQueryResult == null) {
			return queryResult;
		}
		ArrayList<Object[]> monRows = monQueryResult.getRows();
		boolean join = false;
		
		if (monQuery.hasDelta()) {
			join = true;
			deltaIdxs = monQuery.getColRoleIdxs(ColRole.DELTA);
			rowIdIdxs = monQuery.getColRoleIdxs(ColRole.ROW_ID);
			
			// Without a prior result (the first cycle), monRowsPrior stays null and every delta
			// column is computed against a null prior. lastMatch is a one-element array so
			// findJoinRow can carry the last matched prior index from one row to the next.
			if (monQueryResultPrior != null) {
				monRowsPrior = monQueryResultPrior.getRows();
				deltaTimeMs = monQueryResult.getTimestamp() - monQueryResultPrior.getTimestamp();
				lastMatch[0] = -1;
			}
		}
		
		int numRows = monQueryResult.getNumRows();
		int numCols = monQueryResult.getNumCols();
		MonConnAbstract monDbconn = getMonConn(dbconnId);
		if (monDbconn != null) {
			// fall back to the monitoring cycle time when the measured interval is not usable
			if (deltaTimeMs <= 0 || deltaTimeMs == 1) {
				deltaTimeMs = monDbconn.getMonCycleTimeMs();
			}
		}
		MonQueryLuw  luwQuery = null;
		Db2Vers      db2Vers  = null;
		int          numPostDeltaCols = monQuery.getNumPostDeltaCols();
		
		// Post-delta formulas apply only to LUW connections, and the cast assumes such a
		// connection always runs an MonQueryLuw. Each row still gets numPostDeltaCols extra slots,
		// which stay null when this branch is skipped.
		if (numPostDeltaCols > 0 && (monDbconn instanceof MonConnLuwAbstract)) {
			luwQuery = (MonQueryLuw) monQuery;
			db2Vers = ((MonConnLuwAbstract)monDbconn).getDb2Vers();
			isLuwPostDelta = true;
		}
		Object[][] queryData = new Object[numRows][];
		for (int row=0; row<numRows; row++) {
			Object[] rowCurr = monRows.get(row);
			queryData[row] = new Object[numCols + numPostDeltaCols];
			// Called for every row, even when the query has no delta columns and rowIdIdxs and
			// monRowsPrior are null.
			Object[] rowPrior = findJoinRow(rowCurr, monRowsPrior, row, lastMatch, rowIdIdxs, queryId);
			
			for (int col=0; col<numCols; col++) {
				Object valueObj;
				// col is boxed to Integer, so contains compares by value; the list is scanned once
				// per column of every row.
				if (join && deltaIdxs.contains(col)) {
					if (rowPrior != null) {
						valueObj = calcDelta(rowCurr[col], rowPrior[col], deltaTimeMs, queryId, col);
					} else {
						valueObj = calcDelta(rowCurr[col], null, deltaTimeMs, queryId, col);
					}
				} else {
					valueObj = rowCurr[col];
				}
				queryData[row][col] = valueObj;
			} // for col
			if (isLuwPostDelta) {
            	 for (int postDeltaCol = 0; postDeltaCol < numPostDeltaCols; postDeltaCol++) {
            		  
            		String  formula   = luwQuery.getPostDeltaFormula(postDeltaCol, db2Vers);
         			// A post-delta slot is filled only when a Java formula evaluator exists, is
         			// working and knows this formula; otherwise it stays null. The evaluator sees
         			// the row after deltas and after any earlier post-delta columns, so formula k
         			// may use the results of columns 0..k-1.
         			if (_javaVersionFormula != null &&
         					_javaVersionFormula.isJavaVersionWork() && 
         					_javaVersionFormula.isFormulaExisted(formula)) {
         				
         				if (_log.logTraceIsActive()) {
         				     _log.logTrace("RtmonEngine::" + _method + queryId + " \"" + formula + "\" is calculated by Java Version Formula");
         				}
			       		queryData[row][numCols + postDeltaCol] = _javaVersionFormula.eval(luwQuery, queryData[row], formula);
			       		
		       			// A failed evaluation is only traced; the slot remains null and processing
		       			// continues.
		       			if (queryData[row][numCols + postDeltaCol] == null) { 
		       				if (_log.logTraceIsActive()) {
		       				     _log.logTrace("RtmonEngine::" + _method + queryId + " \"" + formula + "\" is failed to calculate by Java Version Formula");
		       				}
		       			}
		       		}       			  
            	 } // for postDeltaCol
            } // if isLuwPostDelta
		} // for row
		
		// The result carries the current sample's timestamp, not the prior one.
		queryResult = new QueryResult(monQueryResult.getTimestamp(), monQuery);
		queryResult.setData(queryData);
		return queryResult;
	}	
	
	/**
	 * <p>Converts series monitoring data into a JSON formatted string.
	 * 
	 * @param seriesData series monitoring data per dbconn ID
	 * @return JSON formatted string with the monitoring data
	 */
	@Override
	public String monSeriesToJson(HashMap<String, HashMap<String, SeriesResult>> seriesData) {
		final String _method = "monSeriesToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		if (seriesData == null) {
			return "{}";
		}
		StringBuilder json = new StringBuilder();
		json.append('{');
		boolean firstDbconnId = true;
		for (String dbconnId : seriesData.keySet()) {
			if (!firstDbconnId) {
				json.append(',');
			}
			firstDbconnId = false;
			HashMap<String, SeriesResult> dbconnData = seriesData.get(dbconnId);
			json.append("\n\n\"").append(dbconnId).append("\":").append(monSeriesToJsonSingleDb(dbconnData));
		} // for
		json.append('}');
		return json.toString();
	}
	
	/**
	 * Converts single-database series monitoring data into a JSON formatted string.
	 * 
	 * @param dbconnData series monitoring data per query ID
	 * @return JSON formatted string with the monitoring data
	 */
	@Override
	public StringBuilder monSeriesToJsonSingleDb(HashMap<String, SeriesResult> dbconnData) {
		final String _method = "monSeriesToJsonSingleDb: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		boolean firstQueryId = true;
		StringBuilder json = new StringBuilder();
		if (dbconnData == null) {
			return json.append("{}");
		}
		json.append('{');
		
		SeriesResult seriesResult = dbconnData.get(DBCONN_METADATA_ID);
		
		if (seriesResult != null) {
			firstQueryId = false;
			MonConnMetadata metadata = seriesResult.getDbconnMetadata();
			json.append(monDbconnMetadataToJson(metadata));
		}
		
		for (String queryId : dbconnData.keySet()) {
			if (DBCONN_METADATA_ID.equals(queryId)) {
				continue; // metadata already processed
			}
			if (!firstQueryId) {
				json.append(',');
			}
			firstQueryId = false;
			seriesResult = dbconnData.get(queryId);
			json.append("\n\n\"").append(queryId).append("\":{\n\"timestamps\":");
			json.append(long1DToJson(seriesResult.getTimestamps()));
			json.append(",\n\"colIds\":").append(data1DToJson(seriesResult.getExtendedColIds()));
			json.append(",\n\"colRoles\":").append(data1DToJson(seriesResult.getExtendedColRoleAbbrs()));
			json.append(",\n\"data\":\n[");
			Object[][][] seriesData = seriesResult.getData();
			// getData() is expected to be non-null here; each time slot becomes one 2-D array in
			// "data".
			for (int time=0; time<seriesData.length; time++) {
				if (time != 0) {
					json.append(',');
				}
				json.append('\n');
				json.append(data2DToJson(seriesData[time]));
			}
			json.append("]}");
		} // for
		json.append('}');
		return json;
	}

	/**
	 * Notifies the monitoring subscribers of a database.
	 * @param dbconnId database connection ID
	 */
	void notifyMonSubscribers(String dbconnId) {
		final String _method = "notifyMonSubscribers: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		// Subscribers are called while the lock is held, so subscribing or unsubscribing from
		// another thread waits until every callback returns, and a slow subscriber delays the
		// rest.
		synchronized (_monSubscribers) {
			ArrayList<RtmonNotify> notifyList = _monSubscribers.get(dbconnId);
			if (notifyList != null) {
				for (RtmonNotify notify : notifyList) {
					notify.notifySubscriber();
				}
			}
		}
	}
	
	/**
	 * Converts query monitoring data into JSON formatted string.
	 * 
	 * @param queryResult monitoring data for a query
	 * @return JSON formatted string with monitoring data
	 */
	@Override
	public StringBuilder queryResultToJson(QueryResult queryResult) {
		final String _method = "queryResultToJson: ";
		if (_log.logTraceIsActive()) {
			_log.logTrace("RtmonEngine::" + _method);
		}
		StringBuilder json = new StringBuilder();
		if (queryResult == null) {
			return json.append("{}");
		}
		json.append("{\n\"timestamp\":").append(queryResult.getTimestamp());
		json.append(",\n\"colIds\":").append(data1DToJson(queryResult.getColIds()));
		json.append(",\n\"colRoles\":").append(data1DToJson(queryResult.getColRoleAbbrs()));
		json.append(",\n\"data\":\n").append(data2DToJson(queryResult.getData()));
		json.append('}');
		return json;
	}

	
    public void removeDemandQuery(String queryId) {
		String _method = "removeDemandQuery: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + queryId); }
		_queryVault.removeDemandQuery(queryId);
	}
    
	public void removeMonDatabase(String dbconnId) throws InterruptedException, RtmonException, SQLException {
		String _method = "removeMonDatabase: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn;
		// stopMonitoring runs while _monDbconns is held, so no other caller can fetch this
		// connection between stopping it and removing it.
		synchronized ( _monDbconns ) {
			monDbconn = _monDbconns.get(dbconnId);
			if ( monDbconn != null ) {
				monDbconn.stopMonitoring();
				_monDbconns.remove(dbconnId);
			}
		}
		if ( monDbconn != null ) {
			// Each lock is taken and released in turn, never nested, so this method holds at most
			// one of the three maps at a time.
			synchronized ( _monConnIdsAll ) {
				_monConnIdsAll.remove(dbconnId);
			}
			_log.logInfo("RtmonEngine::"+ _method + dbconnId +" mon DB removed");
		}
		// Monitoring data is dropped even when no monitored connection was found, so stale data
		// for an unknown id is still cleared.
		synchronized ( _monData ) {
			_monData.remove(dbconnId);
		}
	}
	
	public void removeMonDatabaseAll() throws InterruptedException, RtmonException, SQLException {
		String _method = "removeMonDatabaseAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		// Removal goes one id at a time through removeMonDatabase, so each id takes and releases
		// its own locks.
		ArrayList<String> dbconnIds = getDbconnIds();
		for ( String dbconnId : dbconnIds ) {
			removeMonDatabase(dbconnId);
		}

	}
	
	public void removeMonGroupQuery(String groupId, String queryId) {
		String _method = "removeMonGroupQuery: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + queryId); }
		_queryVault.removeMonGroupQuery(groupId, queryId);
	}
    
	public void removeMonQuery(String queryId) {
		String _method = "removeMonQuery: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + queryId); }
		_queryVault.removeMonQuery(queryId);
	}
	
	public void removeRepoDatabase() throws InterruptedException, RtmonException, SQLException {
		String _method = "removeRepoDatabase: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		// _repoDbconn is cleared before configEvmons runs, so that call sees no repository; if
		// shutdown throws, the field keeps its value and configEvmons is skipped.
		synchronized ( _repoDbconnMutex ) {
			if ( _repoDbconn != null ) {
				_repoDbconn.shutdown();
				_repoDbconn = null;
				configEvmons();
			}
		}
	}

	// filter a row that came back from a query.  Row is filtered if passesFilter returns false.
	private boolean rowPassesFilters(MonFilter[] filters, Object[] row) throws RtmonException {
		String _method = "rowPassesFilters: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method ); }

		// An empty filter array lets every row pass, and the first failing filter ends the check.
		for (MonFilter filter : filters) {
			int colIndex = filter.getColIndex();
			// A negative column index turns a filter off; a non-negative one must be less than
			// row.length or the lookup throws.
			if (colIndex >= 0) {
				Object colVal = row[colIndex];
				if ( !filter.passesFilter(colVal) ) {
					return false; // row not passed
				} // end if failed to pass FILTER
			}
		} // end loop over filters
		
		return true; // passed
	}
	
	public void saveMonData(String connId, String queryId, MonQueryResult monQueryResult) throws RtmonException {
		String _method = "saveMonData: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + connId); }
		// Results for a connection id that is not being monitored are dropped without error.
		MonConnAbstract monConn = getMonConn(connId);
		if ( monConn != null ) {
			MonDataDbconn monDataDbconn;
			// The per-connection holder is created on first use under the _monData lock, so two
			// callers cannot create two holders for one id; the add itself runs outside the lock.
			synchronized ( _monData ) {
				monDataDbconn = _monData.get(connId);
				if ( monDataDbconn == null ) {
					monDataDbconn = new MonDataDbconn(connId); // construct snapshot data structure
					_monData.put(connId,monDataDbconn);
				}
			}

			monDataDbconn.addMonQueryResult(monQueryResult, monConn.getMaxLogicalQueueLength());
		} // endif connection known
	
	}
	

	
	public void setBlackout(String dbconnId, boolean blackout) throws InterruptedException, RtmonException, SQLException {
		String _method = "setBlackout: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		// This setting applies to one connection only and is not recorded in _rtmonConfig, so
		// connections added later do not receive it.
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setBlackout(blackout);
	}	


	public void setEvmonLockingEnabled(String dbconnId, boolean evmonLockingEnabled) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonLockingEnabled: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonLockingEnabled(evmonLockingEnabled);
	}	
	
	public void setEvmonLockingEnabledAll(boolean evmonLockingEnabled) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonLockingEnabledAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		// The default is recorded before the loop, so it takes effect for later connections even
		// when none are being monitored now or a per-connection call below throws.
		_rtmonConfig._evmonLockingEnabled = evmonLockingEnabled; // remember for all connections in the future
		// Holding _monDbconns keeps removeMonDatabase from changing the key set during iteration;
		// a failure on one connection stops the loop and leaves later connections unchanged.
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonLockingEnabled(dbconnId, evmonLockingEnabled);
			}
		}
	}
    
	public void setEvmonLockingMaxEvents(String dbconnId, long evmonLockingMaxEvents) throws RtmonException {
		String _method = "setEvmonLockingMaxEvents: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonLockingMaxEvents(evmonLockingMaxEvents);
	} 

	public void setEvmonLockingMaxEventsAll(long evmonLockingMaxEvents) throws RtmonException {
		String _method = "setEvmonLockingMaxEventsAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonLockingMaxEvents = evmonLockingMaxEvents; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonLockingMaxEvents(dbconnId, evmonLockingMaxEvents);
			}
		}		
	} 
	
	public void setEvmonLockingMonLwThresh(String dbconnId, long evmonLockingMonLwThresh) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonLockingMonLwThresh: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonLockingMonLwThresh(evmonLockingMonLwThresh);
	}
	
	public void setEvmonLockingMonLwThreshAll(long evmonLockingMonLwThresh) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonLockingMonLwThreshAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonLockingMonLwThresh = evmonLockingMonLwThresh; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonLockingMonLwThresh(dbconnId, evmonLockingMonLwThresh);
			}
		}		
	} 
	
	public void setEvmonLockingRetentionMs(String dbconnId, long evmonLockingRetentionMs) throws RtmonException {
		String _method = "setEvmonLockingRetentionMs: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonLockingRetentionMs(evmonLockingRetentionMs);
	}
	
	public void setEvmonLockingRetentionMsAll(long evmonLockingRetentionMs) throws RtmonException {
		String _method = "setEvmonLockingRetentionMsAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonLockingRetentionMs = evmonLockingRetentionMs; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonLockingRetentionMs(dbconnId, evmonLockingRetentionMs);
			}
		}		
	} 
	
	public void setEvmonLockingUseWatchdog(String dbconnId, boolean evmonLockingUseWatchdog) throws RtmonException {
		String _method = "setEvmonLockingUseWatchdog: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonLockingUseWatchdog(evmonLockingUseWatchdog);
	}
	
	public void setEvmonLockingUseWatchdogAll(boolean evmonLockingUseWatchdog) throws RtmonException {
		String _method = "setEvmonLockingUseWatchdogAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonLockingUseWatchdog = evmonLockingUseWatchdog; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonLockingUseWatchdog(dbconnId, evmonLockingUseWatchdog);
			}
		}		
	} 


	// if not already in desired state, set the evmon to the desired state
	void setEvmonState(Connection connMon, String dbconnId, String evmonName, int newState) throws RtmonException {
		String _method = "setEvmonState: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId +" "+ evmonName +" "+ newState); }
		
		// check mon state, don't change it if no need to change
		boolean evmonExists;
		int currState;		
		String evmonGetSql = "select event_mon_state(evmonname) from syscat.eventmonitors where evmonname = ?";
		PreparedStatement stmt = null;
		try {
			stmt = connMon.prepareStatement(evmonGetSql);
			stmt.setString(1, evmonName);
			ResultSet rs = stmt.executeQuery();
			// No row means no event monitor of that name; currState is then unused because
			// evmonExists is false.
			if ( rs.next() ) { // then row exists, get state
				evmonExists = true;
				currState = rs.getInt(1);
			} else {
				evmonExists = false;
				currState = 0;
			}
			rs.close();			
		} catch (SQLException exc) {
			String errorMsg = "RtmonEngine::"+ _method + dbconnId +": SQLException occurred checking evmon state."+ " SQL text: "+ evmonGetSql;
			_log.logError(errorMsg, exc);
			if ( stmt != null ) { try { stmt.close(); } catch (SQLException closeExc) { /* do nothing */ } }
			throw new RtmonException(errorMsg, exc);
		}			
		
		// attempt to change state if necessary
		if ( evmonExists && ( newState != currState ) && ( stmt != null ) ) {
			// evmonName is put into the statement text as is, so it must already be a valid event
			// monitor name.
			String evmonSetSql = "set event monitor "+ evmonName +" state "+ newState;
			Statement setStmt = null;
			try {
				setStmt = connMon.createStatement();
				setStmt.executeUpdate(evmonSetSql);
				setStmt.close();
			} catch (SQLException exc) {
				String errorMsg = "RtmonEngine::"+ _method + dbconnId +": SQLException occurred setting evmon state."+ " SQL text: "+ evmonSetSql;
				_log.logError(errorMsg, exc);
				if ( setStmt != null ) { try { setStmt.close(); } catch (SQLException closeExc) { /* do nothing */ } }
				try { stmt.close(); } catch (SQLException closeExc) { /* do nothing */ }
				throw new RtmonException(errorMsg, exc);
			}		
		} // end if need to change evmon state to relevant state
		if ( stmt != null ) {
			// A failure to close is ignored because the state has already been read and, if
			// needed, set.
			try { stmt.close(); } catch (SQLException exc) { /* do nothing */ }
		}
	}

	public void setEvmonTableSpaceName(String dbconnId, String evmonTableSpaceName) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonTableSpaceName: ";		
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonTableSpaceName(evmonTableSpaceName);
	}
	
	public void setEvmonTableSpaceNameAll(String evmonTableSpaceName) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonTableSpaceNameAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonTableSpaceName = evmonTableSpaceName; // remember setting for all future connection
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonTableSpaceName(dbconnId, evmonTableSpaceName);
			}
		}
	}
	
	public void setEvmonThreshEnabled(String dbconnId, boolean evmonThreshEnabled) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonThreshEnabled: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonThreshEnabled(evmonThreshEnabled);
	}
    
	public void setEvmonThreshEnabledAll(boolean evmonThreshEnabled) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonThreshEnabledAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonThreshEnabled = evmonThreshEnabled; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) { // for each monitored DB
				setEvmonThreshEnabled(dbconnId, evmonThreshEnabled);
			}			
		}
	}

	public void setEvmonThreshMaxEvents(String dbconnId, long evmonThreshMaxEvents) throws RtmonException {
		String _method = "setEvmonThreshMaxEvents: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonThreshMaxEvents(evmonThreshMaxEvents);
	} 

	public void setEvmonThreshMaxEventsAll(long evmonThreshMaxEvents) throws RtmonException {
		String _method = "setEvmonThreshMaxEventsAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonThreshMaxEvents = evmonThreshMaxEvents; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonThreshMaxEvents(dbconnId, evmonThreshMaxEvents);
			}
		}		
	} 

	public void setEvmonThreshRetentionMs(String dbconnId, long evmonThreshRetentionMs) throws RtmonException {
		String _method = "setEvmonThreshRetentionMs: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonThreshRetentionMs(evmonThreshRetentionMs);
	}
	
	public void setEvmonThreshRetentionMsAll(long evmonThreshRetentionMs) throws RtmonException {
		String _method = "setEvmonThreshRetentionMsAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonThreshRetentionMs = evmonThreshRetentionMs; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonThreshRetentionMs(dbconnId, evmonThreshRetentionMs);
			}
		}		
	} 
	
	public void setEvmonThreshUseWatchdog(String dbconnId, boolean evmonThreshUseWatchdog) throws RtmonException {
		String _method = "setEvmonThreshUseWatchdog: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonThreshUseWatchdog(evmonThreshUseWatchdog);
	}
	
	public void setEvmonThreshUseWatchdogAll(boolean evmonThreshUseWatchdog) throws RtmonException {
		String _method = "setEvmonThreshUseWatchdogAll: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method); }
		_rtmonConfig._evmonThreshUseWatchdog = evmonThreshUseWatchdog; // remember setting for all future connections
		synchronized ( _monDbconns ) {
			for (String dbconnId : _monDbconns.keySet() ) {
				setEvmonThreshUseWatchdog(dbconnId, evmonThreshUseWatchdog);
			}
		}	
	}

	public void setEvmonActivitiesEnabled(String dbconnId, boolean evmonActivitiesEnabled) throws InterruptedException, RtmonException, SQLException {
		String _method = "setEvmonActivitiesEnabled: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace("RtmonEngine::"+ _method + dbconnId); }
		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.setEvmonActivitiesEnabled(evmonActivitiesEnabled);
	}
    
    /**
     * This propagates InterruptedException and SQLException from the per-connection call. In that
     * case the loop stops at the failing connection, while the config already holds the new flag.
     */
    @Override
    public
    void setEvmonActivitiesEnabledAll (boolean evmonActivitiesEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setEvmonActivitiesEnabledAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesEnabledAll: ");

    	//First set the config flag and then set evmonActivitiesEnabled for all connected monitored databases
        _rtmonConfig._evmonActivitiesEnabled = evmonActivitiesEnabled;
    	// The map stays locked for the whole loop, so code that also locks on _monDbconns cannot
    	// add or remove a connection mid-iteration. A change made without that lock would make the
    	// key iterator throw ConcurrentModificationException. The config value is written even
    	// when no connection exists. If one per-connection call throws, the loop stops: the config
    	// keeps the new value, and the connections after the failing one keep the old value.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesEnabled(dbconnId, evmonActivitiesEnabled);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxEvents (String dbconnId, long evmonActivitiesMaxEvents) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxEvents: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxEvents: " + dbconnId);

        // The connection is obtained through validateAndGetDbconn before any setting is applied.
        // Every per-connection setter follows this pattern.
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesMaxEvents(evmonActivitiesMaxEvents);
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxEventsAll (long evmonActivitiesMaxEvents) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxEventsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxEventsAll: ");

    	//First set the config flag and then set evmonActivitiesMaxEvents for all connected monitored databases
        _rtmonConfig._evmonActivitiesMaxEvents = evmonActivitiesMaxEvents;
    	// Same lock and failure behaviour as setEvmonActivitiesEnabledAll: the config keeps the
    	// value even if the loop stops early.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesMaxEvents(dbconnId, evmonActivitiesMaxEvents);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesRetentionMs (String dbconnId, long evmonActivitiesRetentionMs) throws RtmonException
        {
        final String _method = "setEvmonActivitiesRetentionMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesRetentionMs: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesRetentionMs(evmonActivitiesRetentionMs);
        }
    
    @Override
    public 
    void setEvmonActivitiesRetentionMsAll (long evmonActivitiesRetentionMs) throws RtmonException
        {
        final String _method = "setEvmonActivitiesRetentionMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesRetentionMsAll: ");

    	//First set the config flag and then set evmonActivitiesRetentionMs for all connected monitored databases
        _rtmonConfig._evmonActivitiesRetentionMs = evmonActivitiesRetentionMs;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old retention value.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesRetentionMs(dbconnId, evmonActivitiesRetentionMs);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesUseWatchdog (String dbconnId, boolean evmonActivitiesUseWatchdog) throws RtmonException
        {
        final String _method = "setEvmonActivitiesUseWatchdog: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesUseWatchdog: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesUseWatchdog(evmonActivitiesUseWatchdog);
        }
    
    @Override
    public 
    void setEvmonActivitiesUseWatchdogAll (boolean evmonActivitiesUseWatchdog) throws RtmonException
        {
        final String _method = "setEvmonActivitiesUseWatchdogAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesUseWatchdogAll: ");

    	//First set the config flag and then set evmonActivitiesUseWatchdog for all connected monitored databases
        _rtmonConfig._evmonActivitiesUseWatchdog = evmonActivitiesUseWatchdog;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old watchdog setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesUseWatchdog(dbconnId, evmonActivitiesUseWatchdog);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxReads (String dbconnId, long evmonActivitiesMaxReads) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxReads: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxReads: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesMaxReads(evmonActivitiesMaxReads);
        }
    
    @Override
    public 
    void setEvmonActivitiesMaxReadsAll (long evmonActivitiesMaxReads) throws RtmonException
        {
        final String _method = "setEvmonActivitiesMaxReadsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesMaxReadsAll: ");

    	//First set the config flag and then set evmonActivitiesMaxReads for all connected monitored databases
        _rtmonConfig._evmonActivitiesMaxReads = evmonActivitiesMaxReads;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old read limit.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesMaxReads(dbconnId, evmonActivitiesMaxReads);
            }
        }
        }
    
    @Override
    public 
    void setEvmonActivitiesCaptureInProgress (String dbconnId, boolean evmonActivitiesCaptureInProgress) throws RtmonException
        {
        final String _method = "setEvmonActivitiesCaptureInProgress: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesCaptureInProgress: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setEvmonActivitiesCaptureInProgress(evmonActivitiesCaptureInProgress);
        }
    
    @Override
    public 
    void setEvmonActivitiesCaptureInProgressAll (boolean evmonActivitiesCaptureInProgress) throws RtmonException
        {
        final String _method = "setEvmonActivitiesCaptureInProgressAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setEvmonActivitiesCaptureInProgressAll: ");

    	//First set the config flag and then set evmonActivitiesCaptureInProgress for all connected monitored databases
        _rtmonConfig._evmonActivitiesCaptureInProgress = evmonActivitiesCaptureInProgress;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old capture setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setEvmonActivitiesCaptureInProgress(dbconnId, evmonActivitiesCaptureInProgress);
            }
        }
        }
    
    private
    void setFilterColumnIndexes (MonQueryAbstract monQuery, MonFilter[] filters)
        {
        final String _method = "setFilterColumnIndexes: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setFilterColumnIndexes: ");

        // Every filter receives the same query. An empty array does nothing.
        for (MonFilter filter : filters) filter.setColIndex(monQuery);
        }

    private
    int setGetMapIntFromMapId (RtmonPersistMapType mt, String mapId)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setGetMapIntFromMapId: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setGetMapIntFromMapId: " + mt + " " + mapId);
        
        // The field is read once into a local so the null check and the call below see the same
        // reference, even if another thread replaces or clears _repoDbconn in between.
        RepoDbconnAbstract repoDbconn = _repoDbconn;
        
        if (repoDbconn != null)
            {
            return repoDbconn._rtmonPersist._rtmonPersistMap.setGetInt(mt, mapId);
            }
        else
            {
            // Without a repository connection there is no map to draw an int from, so this throws
            // rather than returning a default number.
            throw new RtmonException("RtmonEngine::setGetMapIntFromMapId: no repo DB");
            }
        }
    
    @Override
    public
    void setLogger (IRtmonLog log)
        {
        final String _method = "setLogger: ";

        // This trace line goes to the logger that is being replaced.
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setLogger: ");

        // A null argument is ignored, so the current logger stays in place.
        if (log != null) _log = log;
        }
    
    @Override
    public
    void setLogLevel (int logLevel)
        {
        final String _method = "setLogLevel: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setLogLevel: ");

        _log.setCurrentLogLevel(logLevel);
        }

    @Override
    public
    void setMonCacheWidthMs (String dbconnId, long monCacheWidthMs) throws RtmonException
        {
        final String _method = "setMonCacheWidthMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCacheWidthMs: " + dbconnId);

        // The value is checked before the connection is looked up. An invalid value is therefore
        // rejected with a value error even when dbconnId is also unknown.
        validateMonCacheWidthMs(monCacheWidthMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setMonCacheWidthMs(monCacheWidthMs);
        }
    
    @Override
    public
    void setMonCacheWidthMsAll (long monCacheWidthMs) throws RtmonException
        {
        final String _method = "setMonCacheWidthMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCacheWidthMsAll: ");

        // The value is validated before the config is written, so a rejected value leaves both the
        // config and every connection unchanged. Each per-connection call below validates the same
        // value again.
        validateMonCacheWidthMs(monCacheWidthMs);
        
    	//First set the config flag and then set MonCacheWidthMs for all connected monitored databases
        _rtmonConfig._monCacheWidthMs = monCacheWidthMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setMonCacheWidthMs(dbconnId, monCacheWidthMs);
            }
       	}
        }

    @Override
    public
    void setMonCycleTimeMs (String dbconnId, long monCycleTimeMs) throws RtmonException
        {
        final String _method = "setMonCycleTimeMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCycleTimeMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateMonCycleTimeMs(monCycleTimeMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
        
        monDbconn.setMonCycleTimeMs(monCycleTimeMs);
        }
    
    @Override
    public
    void setMonCycleTimeMsAll (long monCycleTimeMs) throws RtmonException
        {
        final String _method = "setMonCycleTimeMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setMonCycleTimeMsAll: ");

        // As in setMonCacheWidthMsAll, validation comes before the config write so a bad value
        // changes nothing.
        validateMonCycleTimeMs (monCycleTimeMs);

    	//First set the config flag and then set MonCycleTimeMs for all connected monitored databases
        _rtmonConfig._monCycleTimeMs = monCycleTimeMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setMonCycleTimeMs(dbconnId, monCycleTimeMs);
            }
       	}
        }

    @Override
    public
    void setNormalizeSql (String dbconnId, boolean normalizeSql) throws RtmonException
        {
        final String _method = "setNormalizeSql: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setNormalizeSql: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setNormalizeSql(normalizeSql);
        }

    @Override
    public
    void setNormalizeSqlAll (boolean normalizeSql) throws RtmonException
        {
        final String _method = "setNormalizeSqlAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setNormalizeSqlAll: ");

    	//First set the config flag and then set NormalizeSql for all connected monitored databases
        _rtmonConfig._normalizeSql = normalizeSql;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old normalize setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setNormalizeSql(dbconnId, normalizeSql);
            }
        }
        }

    @Override
    public
    void setQueryMaxRows (String queryId, long maxRows) throws RtmonException
        {
        final String _method = "setQueryMaxRows: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setQueryMaxRows: ");

        // This setting is keyed by query id, not by connection, so no connection lookup takes
        // place and the vault handles the id as given.
        _queryVault.setQueryMaxRows(queryId, maxRows);
        }
    
    @Override
    public
    void setRepoPersistCycleTimeMs (String dbconnId, long repoPersistCycleTimeMs) throws RtmonException
        {
        final String _method = "setRepoPersistCycleTimeMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistCycleTimeMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateRepoPersistCycleTimeMs(repoPersistCycleTimeMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPersistCycleTimeMs(repoPersistCycleTimeMs);
        }
    
    @Override
    public
    void setRepoPersistCycleTimeMsAll (long repoPersistCycleTimeMs) throws RtmonException
        {
        final String _method = "setRepoPersistCycleTimeMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistCycleTimeMsAll: ");

        // Validation comes first, so an invalid cycle time never reaches the config or any
        // connection.
        validateRepoPersistCycleTimeMs (repoPersistCycleTimeMs);

    	//First set the config flag and then set RepoPersistCycleTimeMs for all connected monitored databases
        _rtmonConfig._repoPersistCycleTimeMs = repoPersistCycleTimeMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPersistCycleTimeMs(dbconnId, repoPersistCycleTimeMs);
            }
       	}
        }
    
    @Override
    public
    void setRepoPersistEnabled (String dbconnId, boolean repoPersistEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setRepoPersistEnabled: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistEnabled: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPersistEnabled(repoPersistEnabled);
        }
    
    @Override
    public
    void setRepoPersistEnabledAll (boolean repoPersistEnabled)
        throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "setRepoPersistEnabledAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPersistEnabledAll: ");

    	//First set the config flag and then set repoPersistEnabled for all connected monitored databases
        _rtmonConfig._repoPersistEnabled = repoPersistEnabled;
    	// The per-connection call can throw InterruptedException or SQLException, and either one
    	// ends the loop at that connection.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPersistEnabled(dbconnId, repoPersistEnabled);
            }
        }
        }

    @Override
    public
    void setRepoPruningBlackoutMs (String dbconnId, long repoPruningBlackoutMs) throws RtmonException
        {
        final String _method = "setRepoPruningBlackoutMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPruningBlackoutMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validatePruningBlackoutMs(repoPruningBlackoutMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoPruningBlackoutMs(repoPruningBlackoutMs);
        }
    
    @Override
    public
    void setRepoPruningBlackoutMsAll (long repoPruningBlackoutMs) throws RtmonException
        {
        final String _method = "setRepoPruningBlackoutMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoPruningBlackoutMsAll: ");

        // A rejected blackout value throws here, before the config or any connection changes.
        validatePruningBlackoutMs(repoPruningBlackoutMs);

    	//First set the config flag and then set RepoPruningBlackoutMs for all connected monitored databases
        _rtmonConfig._repoPruningBlackoutMs = repoPruningBlackoutMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoPruningBlackoutMs(dbconnId, repoPruningBlackoutMs);
            }
       	}
        }
    
    @Override
    public
    void setRepoRetentionMs (String dbconnId, long repoRetentionMs) throws RtmonException
        {
        final String _method = "setRepoRetentionMs: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoRetentionMs: " + dbconnId);

        // The value is checked before the lookup, as in setMonCacheWidthMs.
        validateRepoRetentionMs(repoRetentionMs);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setRepoRetentionMs(repoRetentionMs);
        }
    
    @Override
    public
    void setRepoRetentionMsAll (long repoRetentionMs) throws RtmonException
        {
        final String _method = "setRepoRetentionMsAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setRepoRetentionMsAll: ");

        // A rejected retention value throws here, before the config or any connection changes.
        validateRepoRetentionMs(repoRetentionMs);

    	//First set the config flag and then set RepoRetentionMs for all connected monitored databases
        _rtmonConfig._repoRetentionMs = repoRetentionMs;
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setRepoRetentionMs(dbconnId, repoRetentionMs);
            }
       	}
        }
    
    public
    void setAixSshUsage (String dbconnId, boolean aixSshUsage) throws RtmonException
        {
        final String _method = "setAixSshUsage: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setAixSshUsage: " + dbconnId);

        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);

        monDbconn.setAixSshUsage(aixSshUsage);
        }
    
    public
    void setAixSshUsageAll (boolean aixSshUsage) throws RtmonException
        {
        final String _method = "setAixSshUsageAll: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::setAixSshUsageAll: ");

    	//First set the config flag and then set aixSshUsage for all connected monitored databases
        _rtmonConfig._aixSshUsage = aixSshUsage;
    	// The lock holds across the loop; a throwing connection leaves later connections at the
    	// old SSH setting.
    	synchronized (_monDbconns) {
            for (String dbconnId : _monDbconns.keySet()) {
            	setAixSshUsage(dbconnId, aixSshUsage);
            }
        }
        }

     public
     void shutdown() throws InterruptedException, RtmonException, SQLException
        {
        final String _method = "shutdown: ";

        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::shutdown: ");
        
        // Monitored databases are removed while the repository connection still exists. If this
        // call throws, removeRepoDatabase is never reached.
        removeMonDatabaseAll();
        removeRepoDatabase();
        }
         

    @Override
    public
    void startMonitoring (String dbconnId) throws RtmonException
        {
        final String _method = "startMonitoring: ";
        
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::startMonitoring: " + dbconnId);

        // The driver is loaded on every start call, before dbconnId is looked up. An unknown id is
        // therefore reported only after the driver load.
        loadJdbcDriver();
        
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
           
        monDbconn.startMonitoring();
        }

    @Override
    public
    void startMonitoringImmediate (String dbconnId) throws RtmonException
        {
        final String _method = "startMonitoringImmediate: ";
        
        if (_log.logTraceIsActive()) _log.logTrace ("RtmonEngine::startMonitoringImmediate: " + dbconnId);

        // Same order as startMonitoring: driver load first, then the lookup.
        loadJdbcDriver();
        
        MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
           
        monDbconn.startMonitoringImmediate();
        }



	@Override
	public void startMonitoringAll() throws RtmonException
	{
		String _method = "startMonitoringAll: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		// If startMonitoring throws for a connection, the loop ends and later connections are left
		// unstarted.
		synchronized (this._monDbconns)
		{
			for (String dbconnId: this._monDbconns.keySet())
			{
				startMonitoring(dbconnId);
			}
		}
	}

	@Override
	public void stopMonitoring(final String dbconnId) throws InterruptedException, RtmonException, SQLException
	{
		String _method = "stopMonitoring: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method + dbconnId); }

		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.stopMonitoring();
	}

	@Override
	public void stopMonitoringAll() throws InterruptedException, RtmonException, SQLException
	{
		String _method = "stopMonitoringAll: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		// stopMonitoring locks _monDbconns again through validateAndGetDbconn. That works because
		// Java monitors are reentrant. The first exception ends the loop.
		synchronized (this._monDbconns)
		{
			for (final String dbconnId: this._monDbconns.keySet())
			{
				stopMonitoring(dbconnId);
			}
		}
	}

	/**
	 * Replacement order matters: backslashes are doubled before quotes are escaped, so a"b becomes
	 * a\"b. The other order would double the added backslash and give a\\"b. Newlines become
	 * spaces, carriage returns are dropped, and null is returned unchanged.
	 */
	private static String stringToJson(String string)
	{
		if (string != null)
		{
			string = string.replace("\n", " ");
			string = string.replace("\r", "");
			string = string.replace("\\", "\\\\");
			string = string.replace("\"", "\\\"");
		}
		return string;
	}

	@Override
	public void subscribeMonNotify(final String dbconnId, final IRtmonNotify subscriber)
		throws RtmonException
	{
		String _method = "subscribeMonNotify: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		validateIdNontrivial(dbconnId, "dbconnId");
		if (subscriber == null) { throw new RtmonException("RtmonEngine::" + _method + "subscriber null"); }

		RtmonNotify rtmonNotify = new RtmonNotify(dbconnId, subscriber, this._log);
		synchronized (this._monSubscribers)
		{
			// No duplicate check: subscribing the same subscriber twice gives two entries, and
			// both must be unsubscribed.
			ArrayList<RtmonNotify> notifyList = this._monSubscribers.get(dbconnId);
			if (notifyList == null)
			{
				notifyList = new ArrayList<RtmonNotify>();
				this._monSubscribers.put(dbconnId, notifyList);
			}
			notifyList.add(rtmonNotify);
		}
	}

	/** Builds a time series for each of the given queries over the given time range. */
	private HashMap<String, SeriesResult> transformSeries(final String connId, final String[] queryIds, long startMs, long stopMs, MonDataDbconn monDataDbconn)
		throws RtmonException
	{
		String _method = "transformSeries: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method + connId); }

		JoinKeyDef[] joinKeyDefsArray = null;
		TreeSet<JoinKeyDef> joinKeyDefsTreeSet = new TreeSet<JoinKeyDef>();
		String[] qrJoinKeysArray = null;
		int[] qrSearchStart = new int[1];

		// Treat -1 as 0.
		if (startMs == -1) startMs = 0;
		if (stopMs  == -1) stopMs  = 0;

		HashMap<String, SeriesResult> monSeriesSingleDb = new HashMap<String, SeriesResult>(queryIds.length, 2.0f);

		if (monDataDbconn != null)
		{
			// For each query ID...
			for (final String queryId: queryIds)
			{
				MonQueryAbstract monQuery = getMonQuery(queryId);

				// Get out the slice of data for this query and connId.
				ArrayList<MonQueryResult> monQueryResults = monDataDbconn.getMonQueryResultSeries(queryId, startMs, stopMs);

				int cardTime = monQueryResults.size();
				final boolean hasDelta = monQuery.hasDelta();
				final boolean hasRowId = monQuery.hasRowId();
				// A delta query needs a prior result for each point, so N results give N-1 time
				// points. For example, 5 results give 4 points built from the pairs (0,1) through
				// (3,4).
				if (hasDelta  &&  cardTime > 0) {cardTime--;}

				// Discover the max number of rows, and the union of all ROW_ID def'ns.
				joinKeyDefsTreeSet.clear();
				int cardRow = 0;
				// Starts at 1 for delta queries so the first result, which serves only as the
				// prior, adds no rows or keys.
				for (int monQueryIndex = (hasDelta ? 1 : 0); monQueryIndex < monQueryResults.size(); monQueryIndex++)
				{
					MonQueryResult monQueryResult = monQueryResults.get(monQueryIndex);
					if (hasRowId)
					{
						monQueryResult.getJoinKeyDefs(joinKeyDefsTreeSet);
					}
					else
					{
						int monQueryResultRows = monQueryResult.getNumRows();
						if (monQueryResultRows > cardRow) {cardRow = monQueryResultRows;}
					}
				} // for (int monQueryIndex = (hasDelta ? 1 : 0);

				// With ROW_ID, the row count is the number of distinct join keys across all time
				// points, not the largest single result. A key missing at some time still gets a
				// row.
				if (hasRowId) { cardRow = joinKeyDefsTreeSet.size(); }

				// Without ROW_ID, each time point can hold at most one row, because there is no
				// key to line rows up across time.
				if (hasRowId  ||  cardRow <= 1) { /* Okay */ }
				else { throw new RtmonException("RtmonEngine::" + _method + queryId + " queryId has no ROW_ID cols but returns > 1 row;" + " cannot construct timeseries"); }

				int cardCol = monQuery.getNumCols()  +  monQuery.getNumPostDeltaCols();

				// Series rows follow the TreeSet's JoinKeyDef ordering, so row order is sorted,
				// not arrival order.
				if (hasRowId)
				{
					joinKeyDefsArray = new JoinKeyDef[cardRow];
					int jk = 0;
					for (JoinKeyDef joinKeyDef: joinKeyDefsTreeSet)
					{
						joinKeyDefsArray[jk] = joinKeyDef;
						jk++;
					}
				}

				// If any dimension is zero, nothing is stored for this queryId and the key is
				// absent from the returned map.
				if (cardTime > 0  &&  cardRow > 0  &&  cardCol > 0)
				{
					Object[][][] data = new Object[cardTime][cardRow][cardCol];
					long[] timestampsMs = new long[cardTime];
					for (int time = 0;  time < cardTime;  time++)
					{
						MonQueryResult monQueryResult, monQueryResultPrior;
						if (hasDelta) {
							monQueryResult      = monQueryResults.get(time+1);
							monQueryResultPrior = monQueryResults.get(time);
						} else {
							monQueryResult      = monQueryResults.get(time);
							monQueryResultPrior = null;
						}

						timestampsMs[time] = monQueryResult.getTimestamp();

						QueryResult queryResult = monQueryResultPairToQueryResult(connId, queryId, monQuery, monQueryResult, monQueryResultPrior);
						Object[][] qrData = queryResult.getData();
						if (hasRowId)
						{
							// The search position is reset for each time point. It is passed as a
							// one-element array so the callee can change it and the value carries
							// across this row loop.
							qrJoinKeysArray = getJoinKeys(qrData, monQuery);
							qrSearchStart[0] = 0;
						}

						for (int row = 0;  row < cardRow;  row++)
						{
							int qrRow = 0;
							// ROW_ID queries are a special case.
							if (hasRowId)
							{
								qrRow = findMatchingInputRow(joinKeyDefsArray[row]._joinKey, qrJoinKeysArray, qrSearchStart);
							}
							else
							{
								// If qrData is empty this is -1, and the row stays all null.
								qrRow = qrData.length - 1; // There can be only one.
							}

							if (qrRow >= 0)
							{
								for (int col = 0;  col < cardCol;  col++)
								{
									// This assumes each qrData row has at least getNumCols() +
									// getNumPostDeltaCols() columns.
									data[time][row][col] = qrData[qrRow][col]; // Can be null.
								}
							}
							else if (hasRowId)
							{
								// A key with no row at this time still shows its key values in
								// their column positions. All other columns stay null.
								int jkDefCol = 0;
								for ( int col : joinKeyDefsArray[row]._indexes)
								{
									data[time][row][col] = joinKeyDefsArray[row]._fields.get(jkDefCol);
									jkDefCol++;
								}
							}
						}
					} // for (int time = 0;  time < cardTime;  time++)

					SeriesResult seriesResult = new SeriesResult(timestampsMs, monQuery);
					seriesResult.setData(data);
					monSeriesSingleDb.put(queryId, seriesResult);
				}
			} // for (final String queryId: queryIds)
		}

		MonConnAbstract monConn = getMonConn(connId);
		if (monConn == null) { this._log.logWarning("RtmonEngine::" + _method + "connId '" + connId + "' not defined"); }


		// The metadata entry is added even when monDataDbconn is null. It is skipped only for an
		// unknown connId, which is logged as a warning. A queryId equal to DBCONN_METADATA_ID
		// would be overwritten here.
		if (monConn != null)
		{
			// Pseudo-result carrying the dbconn metadata in the response.
			SeriesResult seriesResult = new SeriesResult(null, null);
			seriesResult.setDbconnMetadata(monConn.getMetadata());
			monSeriesSingleDb.put(DBCONN_METADATA_ID, seriesResult);
		}

		return monSeriesSingleDb;
	}

	@Override
	public void unsubscribeMonNotify(final String dbconnId, final IRtmonNotify subscriber)
		throws RtmonException
	{
		String _method = "unsubscribeMonNotify: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		validateIdNontrivial(dbconnId, "dbconnId");
		if (subscriber == null) { throw new RtmonException("RtmonEngine::" + _method + "subscriber null"); }

		synchronized (this._monSubscribers)
		{
			ArrayList<RtmonNotify> notifyList = this._monSubscribers.get(dbconnId);
			if (notifyList != null)
			{
				for (int idx = 0;  idx < notifyList.size();  idx++)
				{
					RtmonNotify rtmonNotify = notifyList.get(idx);
					// Matching is by reference identity, and only the first match is removed. An
					// emptied list stays in the map.
					if (subscriber == rtmonNotify.getSubscriber())
					{
						notifyList.remove(idx);
						break;
					}
				}
			}
		}
	}

	private UserBaselineRow userBaselineExtractRowFromAgg(int ubaseInt, int queryInt, int colInt, int subsetInt, Object[][][] aggData3D, int subsetRow, int colIdx)
	{
		UserBaselineRow row = new UserBaselineRow();

		row.ubaseInt = ubaseInt;
		row.queryInt = queryInt;
		row.colInt   = colInt;
		row.subsetInt = subsetInt;
		// A null AVG marks the cell as empty and nulls every statistic. When AVG is set, the other
		// cells are cast to Double.
		if (aggData3D[AggOp.AVG.ordinal()][subsetRow][colIdx] != null)
		{
			row.avg = (Double)aggData3D[AggOp.AVG.ordinal()][subsetRow][colIdx];
			row.max = (Double)aggData3D[AggOp.MAX.ordinal()][subsetRow][colIdx];
			row.min = (Double)aggData3D[AggOp.MIN.ordinal()][subsetRow][colIdx];
			row.num = (Double)aggData3D[AggOp.NUM.ordinal()][subsetRow][colIdx];
			row.ssd = (Double)aggData3D[AggOp.SSD.ordinal()][subsetRow][colIdx];
		}
		else
		{
			row.avg = null;
			row.max = null;
			row.min = null;
			row.num = null;
			row.ssd = null;
		}

		return row;
	}


	private MonConnLuwAbstract validateAndGetDbconn(final String dbconnId) throws RtmonException
	{
		String _method = "validateAndGetDbconn: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		validateIdNontrivial(dbconnId, "dbconnId");
		synchronized (this._monDbconns)
		{
			// containsKey and get run under one lock, so the entry cannot be removed between them
			// by code that also locks this map.
			if (!this._monDbconns.containsKey(dbconnId)) { throw new RtmonException("RtmonEngine::" + _method + "dbconnId '" + dbconnId + "' is not defined"); }

			return this._monDbconns.get(dbconnId);
		}
	}

	private MonConnJmon validateAndGetJmonConn(final String jconnId) throws RtmonException
	{
		String _method = "validateAndGetJmonConn: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		validateIdNontrivial(jconnId, "jconnId");
		synchronized (this._jmonConns)
		{
			if (!this._jmonConns.containsKey(jconnId)) { throw new RtmonException("RtmonEngine::" + _method + "jconnId '" + jconnId + "' is not defined"); }

			return this._jmonConns.get(jconnId);
		}
	}

	private void validateDbconnId(final String dbconnId) throws RtmonException
	{
		String _method = "validateDbconnId: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method + dbconnId); }

		validateIdNontrivial(dbconnId, "dbconnId");
		synchronized (this._monDbconns)
		{
			if (!this._monDbconns.containsKey(dbconnId)) { throw new RtmonException("RtmonEngine::" + _method + "dbconnId '" + dbconnId + "' is not defined"); }
		}
	}

	private void validateGroupIdExists(final String groupId) throws RtmonException
	{
		String _method = "validateGroupIdExists: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (!this._queryVault.getGroupIdExists(groupId)) { throw new RtmonException("RtmonEngine::" + _method + "groupId '" + groupId + "' not defined"); }
	}

	private void validateIdNontrivial(final String id, final String idType) throws RtmonException
	{
		String _method = "validateIdNontrivial: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (id == null  ||  "".equals(id)) { throw new RtmonException("RtmonEngine::" + _method + idType + " null or empty string"); }
	}

	private void validateJdbcPrams(final String dbUrl, final String username, final String password) throws RtmonException
	{
		String _method = "validateJdbcPrams: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (dbUrl == null  ||  "".equals(dbUrl)) { throw new RtmonException("RtmonEngine::" + _method + "dbUrl null or empty string"); }
		// Both credentials null is accepted. Once either is given, both must be non-empty.
		if (username == null  &&  password == null) {}
		else
		{
			if (username == null  ||  "".equals(username)) { throw new RtmonException("RtmonEngine::" + _method + "username null or empty string"); }
			if (password == null  ||  "".equals(password)) { throw new RtmonException("RtmonEngine::" + _method + "password null or empty string"); }
		}
	}

	private void validateMonCacheWidthMs(final long monCacheWidthMs) throws RtmonException
	{
		String _method = "validateMonCacheWidthMs: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (monCacheWidthMs <= 0) { throw new RtmonException("RtmonEngine::" + _method + "monCacheWidthMs " + monCacheWidthMs + " <= 0"); }
	}

	private void validateMonCycleTimeMs(final long monCycleTimeMs) throws RtmonException
	{
		String _method = "validateMonCycleTimeMs: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (monCycleTimeMs < 1) { throw new RtmonException("RtmonEngine::" + _method + "monCycleTimeMs " + monCycleTimeMs + " < 1"); }
	}

	private void validatePruningBlackoutMs(long repoPruningBlackoutMs) throws RtmonException
	{
		String _method = "validatePruningBlackoutMs: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (repoPruningBlackoutMs < 1) { throw new RtmonException("RtmonEngine::" + _method + "repoPruningBlackoutMs " + repoPruningBlackoutMs + " < 1"); }
	}

	private void validateRepoPersistCycleTimeMs(long repoPersistCycleTimeMs) throws RtmonException
	{
		String _method = "validateRepoPersistCycleTimeMs: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (repoPersistCycleTimeMs < 1) { throw new RtmonException("RtmonEngine::" + _method + "repoPersistCycleTimeMs = " + repoPersistCycleTimeMs + " < 1"); }
	}

	private void validateRepoRetentionMs(long repoRetentionMs) throws RtmonException
	{
		String _method = "validateRepoRetentionMs: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (repoRetentionMs < 1) { throw new RtmonException("RtmonEngine::" + _method + "repoRetentionMs = " + repoRetentionMs + " < 1"); }
	}

	private void validateJconnIdNontrivial(final String jconnId) throws RtmonException
	{
		String _method = "validateJconnIdNontrivial: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method); }

		if (jconnId == null  ||  "".equals(jconnId)) { throw new RtmonException("RtmonEngine::" + _method + "jconnId null or empty string"); }
	}

	private void validateUbaseId(final String ubaseId) throws InterruptedException, RtmonException, SQLException
	{
		String _method = "validateUbaseId: ";
		if (this._log.logTraceIsActive()) { this._log.logTrace("RtmonEngine::" + _method + ubaseId); }

		validateIdNontrivial(ubaseId, "ubaseId");
		// The field is read once into a local so the null check applies to one consistent value.
		final RepoDbconnAbstract repoDbconn = this._repoDbconn;
		if (repoDbconn == null) { throw new RtmonException("RtmonEngine::" + _method + ubaseId + " no repo DB"); }
		final int ubaseInt = getMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
		// A map int of 0 is taken to mean the ubaseId is not known.
		if (ubaseInt == 0) { throw new RtmonException("RtmonEngine::" + _method + "ubaseId " + ubaseId + " does not exist"); }
	}
}
