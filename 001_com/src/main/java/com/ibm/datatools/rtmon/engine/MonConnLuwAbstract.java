/*
 * Manages three event monitors for one monitored Db2 LUW connection (locking, threshold and
 * activities), plus its monitoring thread. On each pass a doMon method first reruns the matching
 * config method, which skips HADR standby databases and checks that repository persistence and
 * that monitor's flag are on. It then creates the monitor, passes it the blackout flag, or shuts
 * it down. Each monitor reference has its own mutex, and failures go through handleChildException,
 * which records either a scheduled blackout or categorized error info in the metadata. Setters
 * write into the shared _rtmonConfig, and getConnMon opens monitoring connections while caching
 * the server version, time-zone offset and env_get support.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Subclasses supply the raw monitoring connection and the database name; everything else is shared
 * here.
 */
abstract public class MonConnLuwAbstract extends MonConnAbstract {
	private static final String _class = "MonConnLuwAbstract::";
	/**
	 * handleChildException matches exception messages against this prefix to tell a scheduled
	 * blackout from a real failure.
	 */
	public static final String BLACKOUT_PREFIX = "DB BLACKOUT: ";

	/**
	 * Starts as DB2_OLD and is replaced whenever getConnMon reads a version row; getHadrStandby
	 * and getMultinode choose their SQL by its ordinal.
	 */
	private Db2Vers _db2Vers;
	/**
	 * Set to true when the env_get_db2_system_resources probe in getConnMon fails on a version
	 * below 100000.
	 */
	private boolean _db2NoEnvGetDb2;
	/**
	 * Offset of the server's current timezone in milliseconds, derived in getConnMon; stays 0
	 * until a version row has been read.
	 */
	private long _db2TzOffsetMs;
	/**
	 * Each monitor reference has its own mutex, so the locking, threshold and activities monitors
	 * can be enabled or shut down without blocking one another.
	 */
	private final Object _evmonLockingMutex;
	private EvmonLocking _evmonLocking;
	private final Object _evmonThreshMutex;
	private EvmonThresh _evmonThresh;
	private final Object _evmonActivitiesMutex;

	private EvmonActivities _evmonActivities;
	/**
	 * True until the activities setup first passes validation; shutdownEvmonActivities sets it
	 * back to true so the next configuration pass validates again.
	 */
	private boolean _firstConfigAcvitivity;
	/**
	 * Set by the activities enable and watchdog setters when their value changes, which makes
	 * configEvmonActivities run validation again.
	 */
	private boolean _activityATSChanged;

	/*
	 * Validates the activities event monitor setup before it is enabled
	 */
	private EvemonValidate _evemonValidate;

	IRtmonLog _log;
	RtmonEngine _rtmonEngine;
	private RtmonThreadLuw _rtmonThreadLuw;

	/**
	 * Hour index of the last failed create of the locking monitor; while the current hour index
	 * equals it, enableEvmonLocking does not retry. 0 means no failure is recorded.
	 */
	private long _last_retried_hour_flag_eventlocking;
	/**
	 * Same hourly retry gate, for the threshold monitor.
	 */
	private long _last_retried_hour_flag_threshold;

	/**
	 * Ten entries, each 1 by default.
	 */
	private int _evemon_check_arr [] = {1, 1, 1,
									1, 1, 1,
								    1, 1, 1, 1};
	
	/**
	 * Stores the caller's array reference as given, so later changes to that array are seen
	 * through getEvemonCheckArr.
	 */
	public void setEvemonCheckArr(int aInputArr[]) {
		_evemon_check_arr = aInputArr;
	}
	
	public int[] getEvemonCheckArr() {
		return _evemon_check_arr;
	}

	/**
	 * getConnMon wraps this raw connection with isolation setup and version probing.
	 */
	abstract Connection getConnMonInternal(String appName) throws RtmonException, SQLException;
	abstract String getDbName();

	public MonConnLuwAbstract() {
		_db2Vers = Db2Vers.DB2_OLD;
		_db2TzOffsetMs = 0;
		_evmonLockingMutex = new Object();
		_evmonThreshMutex = new Object();
		_evmonActivitiesMutex = new Object();
		_firstConfigAcvitivity = true;
		_activityATSChanged = false;
		_evemonValidate = null;
		_last_retried_hour_flag_eventlocking = 0; 
		_last_retried_hour_flag_threshold = 0; 
	}

	/**
	 * Runs at the start of each doMonEvmonLocking pass and from setBlackout. getHadrStandby opens
	 * and closes a connection of its own on every call, so each configuration pass costs a
	 * connection and several queries.
	 */
	void configEvmonLocking() throws InterruptedException, RtmonException, SQLException {
		final String _method = "configEvmonLocking: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		// On an HADR standby the monitor is neither created nor shut down; it keeps whatever state
		// it had.
		if (this.getHadrStandby()) return;
		// A non-null result means both repository persistence and locking monitoring are enabled.
		RepoDbconnAbstract repoDbconn = evmonLockingConditionsMet();
		if (repoDbconn != null) {
			enableEvmonLocking(repoDbconn, _rtmonConfig._blackout);
		}
		else {
			shutdownEvmonLocking();
		}
	}

	void configEvmonThresh() throws InterruptedException, RtmonException, SQLException {
		final String _method = "configEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		if (this.getHadrStandby()) return;
		// Same gate as the locking path, using the threshold enable flag.
		RepoDbconnAbstract repoDbconn = evmonThreshConditionsMet();
		if (repoDbconn != null) {
			enableEvmonThresh(repoDbconn, _rtmonConfig._blackout);
		}
		else {
			shutdownEvmonThresh();
		}
	}

	/**
	 * Same pattern as the other two config methods, plus a validation of the activities setup
	 * before the monitor is enabled.
	 */
	void configEvmonActivities() throws InterruptedException, RtmonException, SQLException {
		final String _method = "configEvmonActivities: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		if (this.getHadrStandby()) return;
		RepoDbconnAbstract repoDbconn = evmonActivitiesConditionsMet();
		if (repoDbconn != null) {
			if (_rtmonConfig._evmonActivitiesEnabled)
			{
				// Keeps the changed-settings check below from validating a second time in the same
				// call.
				boolean isCheckDone = false;
				if (_firstConfigAcvitivity){
					// A fresh object is assigned and then shut down right away so that
					// shutdownEvmonActivities runs its cleanup on it. That shutdown also nulls the
					// reference, drops _evemonValidate and sets _firstConfigAcvitivity back to
					// true.
					_evmonActivities = new EvmonActivities(_rtmonEngine, this, repoDbconn);
					shutdownEvmonActivities();
					// After the shutdown above _evemonValidate is null, so a new validator is
					// built here with the current table space name.
					if (_evemonValidate == null)
						_evemonValidate = new EvemonValidate(this, _rtmonConfig._evmonTableSpaceName);
					// On a failed check _firstConfigAcvitivity stays true, so the next pass
					// repeats the shutdown and the validation.
					if (false == _evemonValidate.checkAll())
					{
						shutdownEvmonActivities();
						return;
					}
					isCheckDone = true;
					_firstConfigAcvitivity = false;
				}

				// Validates again after the enable or watchdog setting changed. The flag is
				// cleared only after a successful check, so a failed check runs again on the next
				// pass unless the shutdown clears it.
				if (!isCheckDone && _activityATSChanged) {
					if (_evemonValidate == null)
						_evemonValidate = new EvemonValidate(this, _rtmonConfig._evmonTableSpaceName);
					if (false == _evemonValidate.checkAll())
					{
						shutdownEvmonActivities();
						return;
					}
					_activityATSChanged = false;
				}
				// With a null reference and no blackout this creates the monitor; otherwise it
				// only passes on the blackout flag.
				enableEvmonActivities(repoDbconn, _rtmonConfig._blackout);
			}
		}
		else {
			shutdownEvmonActivities();
		}
	}

	void shutdownEvmonLocking() throws InterruptedException {
		final String _method = "shutdownEvmonLocking: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		// The mutex keeps a concurrent enable from installing a new monitor while this one is
		// being shut down.
		synchronized (_evmonLockingMutex) {
			if (_evmonLocking != null) {
				try {
					_evmonLocking.shutdownEvmonLocking();
				}
				catch (Exception exc) {
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_LOCKING);
				}
				finally {
					// The reference is nulled even when shutdown threw, so later passes never poll
					// a monitor whose shutdown failed.
					_evmonLocking = null;
				}
			}
		}
	}

	void shutdownEvmonThresh() throws InterruptedException {
		final String _method = "shutdownEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		synchronized (_evmonThreshMutex) {
			if (_evmonThresh != null) {
				try {
					_evmonThresh.shutdownEvmonThresh();
				}
				catch (Exception exc) {
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_THRESH);
				}
				finally {
					_evmonThresh = null;
				}
			}
		}
	}

	void shutdownEvmonActivities() throws InterruptedException {
		final String _method = "shutdownEvmonActivities: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		synchronized (_evmonActivitiesMutex) {
			if (_evmonActivities != null) {
				try {
					_evmonActivities.shutdownEvmonActivities();
					// Reset only when the monitor's own shutdown succeeds; after an exception both
					// flags keep their values.
					_firstConfigAcvitivity = true;
					_activityATSChanged = false;
				}
				catch (Exception exc) {
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_ACTIVITIES);
				}
				finally {
					_evmonActivities = null;
				}
			}
			// The validator is dropped even when no monitor existed, so the next validation builds
			// a new one.
			if(_evemonValidate!=null)
			{
				_evemonValidate=null;
			}
		}
	}

	void disableQueryGroup(final String groupId) {
		// Same lock object as enableQueryGroup and getActiveGroupIds use for the shared group-id
		// collection.
		synchronized (_rtmonConfig._groupIds) {
			_rtmonConfig._groupIds.remove(groupId);
		}
	}

	void doMonEvmonLocking(Connection connMon) throws InterruptedException, RtmonException, SQLException {
		final String _method = "doMonEvmonLocking: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		configEvmonLocking();

		EvmonLocking evmonLocking;
		// The reference is copied under the mutex and used outside it, so a long poll does not
		// hold the lock that shutdown and enable need.
		synchronized (_evmonLockingMutex) {
			evmonLocking = _evmonLocking;
		}
		if (evmonLocking != null) {
			try {
				evmonLocking.doMonEvmonLocking(connMon);
			}
			catch (Exception exc) {
				// Any polling failure shuts the monitor down first; the next pass's
				// configEvmonLocking can then create it again, subject to the hourly retry gate.
				shutdownEvmonLocking();
				handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_LOCKING);
			}
		}
	}

	void doMonEvmonThresh(Connection connMon) throws InterruptedException, RtmonException, SQLException {
		final String _method = "doMonEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		configEvmonThresh();
		EvmonThresh evmonThresh;
		synchronized (_evmonThreshMutex) {
			evmonThresh = _evmonThresh;
		}
		if (evmonThresh != null) {
			try {
				evmonThresh.doMonEvmonThresh(connMon);
			}
			catch (Exception exc) {
				// Same recovery as the locking path: the monitor is shut down and may be recreated
				// on a later pass.
				shutdownEvmonThresh();
				handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_THRESH);
			}
		}
	}

	void doMonEvmonActivities(Connection connMon) throws InterruptedException, RtmonException, SQLException {
		final String _method = "doMonEvmonActivities: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		configEvmonActivities();
		EvmonActivities evmonActivities;
		synchronized (_evmonActivitiesMutex) {
			evmonActivities = _evmonActivities;
		}
		if (evmonActivities != null) {
			try {
				evmonActivities.doMonEvmonActivities(connMon);
			}
			catch (Exception exc) {
				// No hourly gate applies here, so a monitor shut down after a failure can be
				// recreated on the very next pass.
				shutdownEvmonActivities();
				handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_ACTIVITIES);
			}
		}
	}

	private void enableEvmonLocking(RepoDbconnAbstract repoDbconn, boolean blackout)
	throws InterruptedException, RtmonException, SQLException {
		final String _method = "enableEvmonLocking: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		synchronized (_evmonLockingMutex) {
			// An existing monitor only receives the new blackout flag; it is not recreated here.
			if (_evmonLocking != null) {
				_evmonLocking.setBlackout(blackout);
			}
			else if (!blackout) {
				// Integer division yields a whole-hour index. If creation failed at index 480000,
				// every call returns early until the index reaches 480001.
				long hour_flag = System.currentTimeMillis() / RtmonConfig.ONE_HOUR_MS;
				if (hour_flag == _last_retried_hour_flag_eventlocking)
					return;
				// Assigned before enabling so that the shutdownEvmonLocking call in the catch can
				// shut down a partly created monitor. Java monitors are reentrant, so that nested
				// call takes the mutex already held here without deadlocking.
				_evmonLocking = new EvmonLocking(_rtmonEngine, this, repoDbconn);
				try {
					_evmonLocking.enableEvmonLocking(_rtmonConfig._evmonTableSpaceName);
				}
				catch (Exception exc) {
					// Don't keep retry on each loop
					_last_retried_hour_flag_eventlocking = hour_flag;
					if (_log.logErrorIsActive())
						_log.logError(_class+_method+_connId + " create event monitor failed. Retry next hour", exc);
					shutdownEvmonLocking();
					// handleChildException rethrows an InterruptedException; other exceptions are
					// recorded and not propagated.
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_LOCKING);
				}
			}
		}
	}

	private void enableEvmonThresh(RepoDbconnAbstract repoDbconn, boolean blackout)
	throws InterruptedException, RtmonException, SQLException {
		final String _method = "enableEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		synchronized (_evmonThreshMutex) {
			if (_evmonThresh != null) {
				_evmonThresh.setBlackout(blackout);
			}
			else if (!blackout) {
				long hour_flag = System.currentTimeMillis() / RtmonConfig.ONE_HOUR_MS;
				if (hour_flag == _last_retried_hour_flag_threshold)
					return;

				_evmonThresh = new EvmonThresh(_rtmonEngine, this, repoDbconn);
				try {
					_evmonThresh.enableEvmonThresh(_rtmonConfig._evmonTableSpaceName);
				}
				catch (Exception exc) {
					// Records the failing hour, so creation is not tried again until the hour
					// index changes.
					_last_retried_hour_flag_threshold = hour_flag;
					if (_log.logErrorIsActive())
						_log.logError(_class+_method+_connId + " create event monitor failed. Retry next hour", exc);
					shutdownEvmonThresh();
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_THRESH);
				}
			}
		}
	}

	/**
	 * Unlike the other two enable methods there is no hourly gate: after a failed create, a new
	 * attempt is made on the next pass that reaches here.
	 */
	private void enableEvmonActivities(RepoDbconnAbstract repoDbconn, boolean blackout)
	throws InterruptedException, RtmonException, SQLException {
		final String _method = "enableEvmonActivities: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		synchronized (_evmonActivitiesMutex) {
			if (_evmonActivities != null) {
				_evmonActivities.setBlackout(blackout);
			}
			else if (!blackout) {
				_evmonActivities = new EvmonActivities(_rtmonEngine, this, repoDbconn);
				try {
					_evmonActivities.enableEvmonActivities(_rtmonConfig._evmonTableSpaceName);
				}
				catch (Exception exc) {
					shutdownEvmonActivities();
					handleChildException(exc, _class, _method, MonConnErrorType.ERR_EVMON_ACTIVITIES);
				}
			}
		}
	}

	void enableQueryGroup(final String groupId) {
		synchronized (_rtmonConfig._groupIds) {
			_rtmonConfig._groupIds.add(groupId);
		}
	}

	/**
	 * Returns the engine's repository connection only when repository persistence and locking
	 * monitoring are both on. Otherwise it returns null, which makes configEvmonLocking shut the
	 * monitor down.
	 */
	private RepoDbconnAbstract evmonLockingConditionsMet() {
		final String _method = "evmonLockingConditionsMet: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		boolean repoPersistOk = false;
		if (_rtmonConfig._repoPersistEnabled && _rtmonConfig._evmonLockingEnabled)
			repoPersistOk = true;
		if (repoPersistOk) 
			return _rtmonEngine.getRepoDbconn();
		return null;
	}

	private RepoDbconnAbstract evmonThreshConditionsMet() {
		final String _method = "evmonThreshConditionsMet: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		boolean repoPersistOk = false;
		if (_rtmonConfig._repoPersistEnabled && _rtmonConfig._evmonThreshEnabled)
			repoPersistOk = true;
		if (repoPersistOk) 
			return _rtmonEngine.getRepoDbconn();
		
		return null;
	}

	private RepoDbconnAbstract evmonActivitiesConditionsMet() {
		final String _method = "evmonActivitiesConditionsMet: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		boolean repoPersistOk = false;
		if (_rtmonConfig._repoPersistEnabled && _rtmonConfig._evmonActivitiesEnabled)
			repoPersistOk = true;
		if (repoPersistOk)
			return _rtmonEngine.getRepoDbconn();
		
		return null;
	}

	/* package */ String[] getActiveMonQueryIds() {
		// Maps the snapshot of active group ids to query ids through the engine's query vault.
		final String[] groupIds = getActiveGroupIds();
		return _rtmonEngine._queryVault.luwGetGroupQueryIds(groupIds);
	}

	/* package */ boolean getDb2NoEnvGetDb2() {
		return _db2NoEnvGetDb2;
	}

	/* package */ long getDb2TzOffsetMs() {
		return _db2TzOffsetMs;
	}

	/* package */ Db2Vers getDb2Vers() {
		return _db2Vers;
	}

	/* package */ boolean getEvmonLockingActive() {
		if (_evmonLocking != null) return true;
		return false;
	}

	/* package */ boolean getEvmonLockingEnabled() {
		return _rtmonConfig._evmonLockingEnabled;
	}

	/* package */ boolean getEvmonThreshEnabled() {
		return _rtmonConfig._evmonThreshEnabled;
	}

	/* package */ boolean getEvmonActivitiesEnabled() {
		return _rtmonConfig._evmonActivitiesEnabled;
	}

	/* package */ String[] getActiveGroupIds() {
		final String[] ids;
		synchronized (_rtmonConfig._groupIds) {
			// Copies the set into an array while holding its lock, so callers get a snapshot they
			// can iterate without further locking.
			ids = _rtmonConfig._groupIds.toArray(new String[_rtmonConfig._groupIds.size()]);
		}
		return ids;
	}

	@Override
	/* package */ boolean getMonitoringOn() {
		// Monitoring counts as on while a thread object exists, from startMonitoringHelper until
		// stopMonitoring.
		if (_rtmonThreadLuw != null) return true;
		return false;
	}

	/* package */ boolean getNormalizeSql() {
		return _rtmonConfig._normalizeSql;
	}

	@Override
	/* package */ RtmonThreadLuw getThread() {
		return _rtmonThreadLuw;
	}

	/**
	 * The caller owns the returned connection and must close it. On a failure while querying or
	 * reading, the connection is closed here before the exception propagates.
	 */
	Connection getConnMon(final String appName)
	throws RtmonException, SQLException {
		final String _method = "getConnMon: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		String envGetSql = "select member from table(env_get_db2_system_resources(-2))"
						 + " fetch first 1 row only";
		String versionAndTzSql = "select a.*,current timezone as timezone from sysibm.sysversions as a"
							   + " order by a.versionnumber desc fetch first 1 row only";
		ResultSet rs = null;
		long timezoneDec = 0;
		int version = -1;
		final Connection connMon = this.getConnMonInternal(appName);
		final Statement stmt;
		try {
			connMon.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			stmt = connMon.createStatement();
			// One query returns the newest version row together with the server's current
			// timezone.
			rs = stmt.executeQuery(versionAndTzSql);
		}
		catch (SQLException exc) {
			// Closed here because the caller never receives the connection on this path; the error
			// is wrapped in RtmonException.
			connMon.close();
			String errorMsg = _class + _method
							+ "SQLException occurred for dbconnId '" + _connId
							+ "'. SQL text: " + versionAndTzSql;
				_log.logError(errorMsg, exc);
				throw new RtmonException(errorMsg, exc);
		}
		try {
			if (rs.next()) {
				// For example, a versionnumber of 10050400 gives 100504, which selects DB2_10_5_4
				// below.
				version = rs.getInt("versionnumber") / 100;
				timezoneDec = rs.getLong("timezone");
			}
			rs.close();
		}
		catch (SQLException exc) {
			connMon.close();
			throw exc;
		}
		// With no row, version stays -1, so _db2Vers and _db2TzOffsetMs keep their previous
		// values.
		if (version > 0) {
			if (version >= 100600)
				_db2Vers = Db2Vers.DB2_10_6;
			else if (version >= 100504)
				_db2Vers = Db2Vers.DB2_10_5_4;
			else if (version >= 100500)
				_db2Vers = Db2Vers.DB2_10_5_0;
			else if (version >= 100102)
				_db2Vers = Db2Vers.DB2_10_1_2;
			else if (version >= 90709)
				_db2Vers = Db2Vers.DB2_9_7_9;
			else if (version >= 90707)
				_db2Vers = Db2Vers.DB2_9_7_7;
			else if (version >= 90706)
				_db2Vers = Db2Vers.DB2_9_7_6;
			else
				_db2Vers = Db2Vers.DB2_OLD;
			// Current timezone is a signed hhmmss decimal, and Java's % keeps the sign, so all
			// three parts share it. For example, 53000 gives 0 s, 30 min and 5 h, which is
			// 19,800,000 ms, while -33000 gives 0 s, -30 min and -3 h, which is -12,600,000 ms.
			long tzSec = timezoneDec % 100;
			long tzMin = (timezoneDec - tzSec) % 10000 / 100;
			long tzHr = timezoneDec / 10000;
			_db2TzOffsetMs = tzHr*60*60*1000 + tzMin*60*1000 + tzSec*1000;
		}
		// Also runs when no version row was read (version -1). Only the query's success matters: a
		// failure sets _db2NoEnvGetDb2, and a success leaves it unchanged.
		if (version < 100000) {
			try {
				rs = stmt.executeQuery(envGetSql);
				rs.close();
			}
			catch (SQLException exc) { _db2NoEnvGetDb2 = true; }
		}
		stmt.close();
		return connMon;
	}

	/**
	 * Central error sink for the monitor methods above: it decides between rethrowing, recording a
	 * blackout, and recording categorized error info.
	 */
	void handleChildException(Exception exc, String className, String method, MonConnErrorType errorType)
	throws InterruptedException {
		final String _method = "handleChildException: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		// Rethrown so that a thread interruption reaches the caller instead of being logged as a
		// monitor error.
		if (exc instanceof InterruptedException) {
			throw (InterruptedException) exc;
		}
		final String errMsg = exc.getMessage();
		// Messages starting with BLACKOUT_PREFIX count as a scheduled blackout and are logged at
		// info level, not as errors.
		if (errMsg != null && errMsg.startsWith(BLACKOUT_PREFIX)) {
			_log.logInfo(_class+method+_connId+" scheduled DB blackout");
			_metadata.setDbBlackout();
		}
		else {
			_log.logError(className+method+_connId+" caught exception (category "+errorType+"):", exc);
			_metadata.setExceptionInfo(exc, errorType);
		}
	}

	/**
	 * Stores the flag, then reruns all three config methods so running monitors get it at once;
	 * while blackout is on, missing monitors are not created.
	 */
	void setBlackout(boolean blackout)
	throws InterruptedException, RtmonException, SQLException {
		_rtmonConfig._blackout = blackout;
		configEvmonLocking();
		configEvmonThresh();
		configEvmonActivities();
	}

	/**
	 * Only stores the flag; the monitor is created or shut down on the next configEvmonLocking
	 * pass.
	 */
	void setEvmonLockingEnabled(boolean evmonLockingEnabled)
	throws InterruptedException, RtmonException, SQLException {
		_rtmonConfig._evmonLockingEnabled = evmonLockingEnabled;
	}

	void setEvmonLockingMaxEvents(long evmonLockingMaxEvents) {
		_rtmonConfig._evmonLockingMaxEvents = evmonLockingMaxEvents;
	}

	/**
	 * Besides storing the value, this pushes it to a running locking monitor right away, calling
	 * it outside the mutex.
	 */
	void setEvmonLockingMonLwThresh(long evmonLockingMonLwThresh)
	throws InterruptedException, RtmonException, SQLException {
		_rtmonConfig._evmonLockingMonLwThresh = evmonLockingMonLwThresh;
		EvmonLocking evmonLocking;
		synchronized (_evmonLockingMutex) {
			evmonLocking = _evmonLocking;
		}
		if (evmonLocking != null) evmonLocking.configMonLwThresh();
	}

	void setEvmonLockingRetentionMs(long evmonLockingRetentionMs) {
		_rtmonConfig._evmonLockingRetentionMs = evmonLockingRetentionMs;
	}

	void setEvmonLockingUseWatchdog(boolean evmonLockingUseWatchdog) {
		_rtmonConfig._evmonLockingUseWatchdog = evmonLockingUseWatchdog;
	}

	void setEvmonTableSpaceName(String evmonTableSpaceName)
	throws InterruptedException, RtmonException, SQLException {
		final String _method = "setEvmonTableSpaceName: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		// Null-safe equality check: an unchanged name touches no monitor.
		String oldName = _rtmonConfig._evmonTableSpaceName;
		if ((oldName == null && evmonTableSpaceName == null)
		||  (oldName != null && oldName.equals(evmonTableSpaceName))) {
			return;
		}

		_rtmonConfig._evmonTableSpaceName = evmonTableSpaceName;

		// Each running monitor is re-enabled with the new name while its mutex is held. Exceptions
		// from these calls are not caught here and reach the caller.
		synchronized (_evmonLockingMutex) {
			if (_evmonLocking != null)
				_evmonLocking.enableEvmonLocking(_rtmonConfig._evmonTableSpaceName);
		}
		synchronized (_evmonThreshMutex) {
			if (_evmonThresh != null)
				_evmonThresh.enableEvmonThresh(_rtmonConfig._evmonTableSpaceName);
		}
		synchronized (_evmonActivitiesMutex) {
			if (_evmonActivities != null)
			{
				/*
				 * Validate first, then re-enable or shut down the activities event monitor.
				 */
				_evemonValidate = new EvemonValidate(this, _rtmonConfig._evmonTableSpaceName);
				if (_evemonValidate.checkAll()) {
					_evmonActivities.enableEvmonActivities(_rtmonConfig._evmonTableSpaceName);
				}
				else {
					// shutdownEvmonActivities takes the same mutex already held here, which Java's
					// reentrant monitors allow.
					shutdownEvmonActivities();
				}
			}
		}
	}

	void setEvmonThreshEnabled(boolean evmonThreshEnabled)
	throws InterruptedException, RtmonException, SQLException {
		_rtmonConfig._evmonThreshEnabled = evmonThreshEnabled;
	}

	void setEvmonThreshMaxEvents(long evmonThreshMaxEvents) {
		_rtmonConfig._evmonThreshMaxEvents = evmonThreshMaxEvents;
	}

	void setEvmonThreshRetentionMs(long evmonThreshRetentionMs) {
		_rtmonConfig._evmonThreshRetentionMs = evmonThreshRetentionMs;
	}

	void setEvmonThreshUseWatchdog(boolean evmonThreshUseWatchdog) {
		_rtmonConfig._evmonThreshUseWatchdog = evmonThreshUseWatchdog;
	}

	void setEvmonActivitiesEnabled(boolean evmonActivitiesEnabled)
	throws InterruptedException, RtmonException, SQLException {
		// A real change marks the activities setup for validation on the next
		// configEvmonActivities pass.
		if(evmonActivitiesEnabled != _rtmonConfig._evmonActivitiesEnabled)
			_activityATSChanged = true;
		_rtmonConfig._evmonActivitiesEnabled = evmonActivitiesEnabled;
	}

	void setEvmonActivitiesMaxEvents(long evmonActivitiesMaxEvents) {
		_rtmonConfig._evmonActivitiesMaxEvents = evmonActivitiesMaxEvents;
	}

	void setEvmonActivitiesRetentionMs(long evmonActivitiesRetentionMs) {
		_rtmonConfig._evmonActivitiesRetentionMs = evmonActivitiesRetentionMs;
	}

	void setEvmonActivitiesUseWatchdog(boolean evmonActivitiesUseWatchdog) {
		// Same change tracking as the enable setter: a different watchdog value forces validation
		// again.
		if(evmonActivitiesUseWatchdog != _rtmonConfig._evmonActivitiesUseWatchdog)
			_activityATSChanged = true;
		_rtmonConfig._evmonActivitiesUseWatchdog = evmonActivitiesUseWatchdog;
	}

	void setEvmonActivitiesMaxReads(long evmonActivitiesMaxReads) {
		_rtmonConfig._evmonActivitiesMaxReads = evmonActivitiesMaxReads;
	}

	void setEvmonActivitiesCaptureInProgress(boolean evmonActivitiesCaptureInProgress) {
		_rtmonConfig._evmonActivitiesCaptureInProgress = evmonActivitiesCaptureInProgress;
	}

	/* Checks the HADR role over a separately opened monitoring connection. */
	boolean getHadrStandby()
	throws RtmonException, SQLException {
		// Reports whether this database currently has the HADR standby role, using a connection it
		// opens and always closes itself.
		final String _method = "getHadrStandby: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		final String hadrSql_9_7 = "with unicode_fix(x) as (select null from sysibm.sysdummy1)"
								 + " select hadr_role from table(snap_get_hadr(current server))";
		final String hadrSql_10_1 = "select hadr_role from table(mon_get_hadr(null))"
								  + " fetch first 1 row only";
		ResultSet rs = null;
		Statement stmt = null;
		// getConnMon also refreshes _db2Vers, so the version branch below uses the value just
		// read.
		final Connection connMon = this.getConnMon("DSMRtHadrChk");
		try {
			// we opened this connection and we will close it
			boolean hadrStandby = false;
			final String hadrSql;
			// From DB2_10_1_2 on, the role comes from mon_get_hadr; earlier versions query
			// snap_get_hadr.
			if (_db2Vers.ordinal() >= Db2Vers.DB2_10_1_2.ordinal())
				hadrSql = hadrSql_10_1;
			else
				hadrSql = hadrSql_9_7;
			try {
				stmt = connMon.createStatement();
				rs = stmt.executeQuery(hadrSql);
			}
			catch (SQLException exc) {
				connMon.close();
				String errorMsg = _class + _method
								+ "SQLException occurred for dbconnId '" + _connId
								+ "'. SQL text: " + hadrSql;
					_log.logError(errorMsg, exc);
					throw new RtmonException(errorMsg, exc);
			}
			try {
				// No row, or any role other than exactly STANDBY, gives false.
				if (rs.next()) {
					String hadrRole = rs.getString(1);
					if ("STANDBY".equals(hadrRole)) {
						hadrStandby = true;
					}
				}
				rs.close();
				stmt.close();
			}
			catch (SQLException exc) {
				connMon.close();
				throw exc;
			}
			return hadrStandby;
		}
		finally {
			// The finally block closes the connection on every path, including the normal return.
			connMon.close();
		}
	}

	/* package */ boolean getMultinode(Connection connMon)
	throws SQLException {
		// Decides whether the instance has more than one node, using the caller's connection,
		// which stays open.
		final String _method = "getMultinode: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class+_method+_connId);
		final String multinodeSql_9_7 = "select num_dbpartitions from sysibmadm.env_inst_info";
		final String multinodeSql_10_1 = "select (num_dbpartitions + num_members) from sysibmadm.env_inst_info";
		int queryResult = 0;
		final Statement stmt = connMon.createStatement();
		int multinodeIfGreaterThan;
		ResultSet rs;
		// Newer versions add members to partitions, so the threshold rises from 1 to 2: a sum of 3
		// counts as multinode while 2 does not, but on older versions 2 partitions already count.
		if (_db2Vers.ordinal() >= Db2Vers.DB2_10_1_2.ordinal()) {
			multinodeIfGreaterThan = 2;
			rs = stmt.executeQuery(multinodeSql_10_1);
		}
		else {
			multinodeIfGreaterThan = 1;
			rs = stmt.executeQuery(multinodeSql_9_7);
		}
		// With no row the result stays 0, which is never above either threshold.
		if (rs.next()) queryResult = rs.getInt(1);
		rs.close();
		stmt.close();
		if (queryResult > multinodeIfGreaterThan) return true;
		return false;
	}

	void setNormalizeSql(boolean normalizeSql) {
		_rtmonConfig._normalizeSql = normalizeSql;
	}

	void setRepoPersistEnabled(boolean repoPersistEnabled)
	throws InterruptedException, RtmonException, SQLException {
		_rtmonConfig._repoPersistEnabled = repoPersistEnabled;
	}

	void setAixSshUsage(boolean aixSshUsage) {
		_rtmonConfig._aixSshUsage = aixSshUsage;
	}

	@Override
	void startMonitoringHelper(boolean immediate) {
		// A second call while a thread exists does nothing. The retry gates are reset so that a
		// fresh start tries to create failed monitors right away.
		if (_rtmonThreadLuw == null) {
			_last_retried_hour_flag_eventlocking = 0; 
			_last_retried_hour_flag_threshold = 0; 
			_rtmonThreadLuw = new RtmonThreadLuw(_rtmonEngine, this, immediate);
			_rtmonThreadLuw.setName("RtmonThreadLuw " + _connId);
			// A daemon thread does not keep the JVM alive at exit.
			_rtmonThreadLuw.setDaemon(true);
			_rtmonThreadLuw.start();
		}
	}

	@Override
	void stopMonitoring() throws InterruptedException, RtmonException, SQLException {
		// Monitors are shut down before the thread is stopped, each under its own mutex.
		shutdownEvmonLocking();
		shutdownEvmonThresh();
		shutdownEvmonActivities();
		if (_rtmonThreadLuw != null) {
			_rtmonThreadLuw.shutdown();
			// Cleared so that getMonitoringOn reports false and startMonitoringHelper can start a
			// new thread.
			_rtmonThreadLuw = null;
		}
	}

}
