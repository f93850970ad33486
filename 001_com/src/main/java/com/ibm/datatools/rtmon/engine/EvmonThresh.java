package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * RTMonEngine extracted class to manage the threshold violations event monitor.
 */
public class EvmonThresh {
	private final static String _class = "EvmonThresh::";

	/**
	 * This counts total attempts, not extra ones: 2 means one retry after a timeout.
	 */
	private final int       RETRIED_TIMES               = 2                                     ;
	/**
	 * The value is in seconds, as JDBC setQueryTimeout takes it, and it is set again before each
	 * attempt.
	 */
	private final int       QUERY_TIMEOUT               = 10                                    ;
	private final static String  WATCHDOG_PROC           = "RTMON_EVMON_THRESH_WATCHDOG"         ;
	private final static String  WATCHDOG_TASK           = "Rtmon Evmon Thresh Watchdog"         ;
	private final static String  _threshmonDisableSql    = "set event monitor rtmon_evmon_thresh state 0";
	/**
	 * The cursor is opened for update because each row is removed through a positioned delete on
	 * this cursor after it is copied.
	 */
	private final static String  _threshViolationsReadSql
	= "select partition_key,activate_timestamp,activity_collected,activity_id,agent_id,appl_id,application_name,client_acctng,client_applname,client_hostname,client_pid,client_platform,client_port_number,client_prdid,client_protocol,client_userid,client_wrkstnname,connection_start_time,coord_partition_num,destination_service_class_id,partition_number,session_auth_id,source_service_class_id,system_auth_id,threshold_action,threshold_maxvalue,threshold_predicate,threshold_queuesize,thresholdid,time_of_violation,uow_id,workload_id from ibm_rtmon.thresh_violations for update";

	boolean                           _blackout;
	private       final String        _dbconnId;
	private                int        _dbconnInt;
	private                String     _evmonTableSpaceName;
	private                IRtmonLog       _log                      ;
	private                MonConnLuwAbstract    _monDbconn                ;
	private                RepoDbconnAbstract    _repoDbconn               ;
	private                RtmonEngine         _rtmonEngine              ;
	/**
	 * These are one-element arrays so the static EvmonWatchdog calls can update the flags for this
	 * object.
	 */
	private                boolean[]           _watchdogProcCreated      = new boolean[1];
	private                boolean[]           _watchdogTaskCreated      = new boolean[1];


	/**
	 * Create an object to manage the threshold violations evmon.
	 * 
	 * <p>
	 * Stores the passed objects in instance variables and gets the dbconn int
	 * for this dbconn from the RtmonPersistMap object
	 * 
	 * @param rtmonEngine instance of RtmonEngine
	 * @param monDbconn monitored database connection
	 * @param repoDbconn repository database connection
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	EvmonThresh(RtmonEngine rtmonEngine,
			MonConnLuwAbstract monDbconn,
			RepoDbconnAbstract repoDbconn)
					throws InterruptedException, RtmonException, SQLException {
		_rtmonEngine              = rtmonEngine;
		_monDbconn                = monDbconn;
		_repoDbconn               = repoDbconn;
		_log                      = _rtmonEngine.getLogger();
		_dbconnId                 = monDbconn.getConnId();
		// obtain the dbconn int from the RtmonPersistMap
		RtmonPersistMap rtmonPersistMap = RtmonPersistMap.getInstance(repoDbconn, _log);
		// This int is written as dbconn_int with every repository row and scopes the pruning
		// deletes.
		_dbconnInt = rtmonPersistMap.setGetInt(RtmonPersistMapType.MT_DBCONN, _dbconnId);
	}
	/**
	 * Retried query state execution.
	 * 
	 * <p>
	 * method that helps to execute a statement and retries upon an
	 *  SQLTimeoutException.
	 *  
	 * @param stmt               a Statement to execute the query.
	 * @param querySQL           an SQL string to execute
	 * @throws SQLException
	 * @return                   a ResultSet object with the query result
	 */
	private ResultSet doRetriedQueryExecution(Statement stmt, String querySQL)
			throws SQLException {
		final String _method = "doRetriedQueryExecution: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		ResultSet rs = null;
		int retry = 0;
		boolean isSuccess = false;
		do {
			try {
				stmt.setQueryTimeout(QUERY_TIMEOUT);
				rs = stmt.executeQuery(querySQL);
				isSuccess = true;
			}  catch (SQLTimeoutException sql_ex) {
				retry++;
			}
		} while ((!isSuccess) && retry < RETRIED_TIMES);
		// This is null when every attempt timed out. Other SQLExceptions are not retried and
		// propagate at once.
		return rs;
	}
	/**
	 * Retried query state update.
	 * 
	 * <p>
	 * method that helps to execute a statement and retries upon an
	 *  SQLTimeoutException.
	 *  
	 * @param stmt               a PreparedStatement to execute the update
	 * @throws SQLException
	 */
	private void doRetriedQueryUpdate(PreparedStatement stmt)
			throws SQLException {
		final String _method = "doRetriedQueryUpdate: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		int retry = 0;
		boolean isSuccess = false;
		do {
			try {
				stmt.setQueryTimeout(QUERY_TIMEOUT);
				stmt.executeUpdate();
				isSuccess = true;
			}  catch (SQLTimeoutException sql_ex) {
				retry++;
			}
		} while ((!isSuccess) && retry < RETRIED_TIMES);
	}
	/**
	 * Retried query state update.
	 * 
	 * <p>
	 * method that helps to execute a statement and retries upon an
	 *  SQLTimeoutException.
	 *  
	 * @param stmt               a Statement to execute the update
	 * @param sql                a String with the SQL for the update
	 * @throws SQLException
	 */
	private void doRetriedQueryUpdate(Statement stmt, String sql)
			throws SQLException {
		final String _method = "doRetriedQueryUpdate: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		int retry = 0;
		boolean isSuccess = false;
		do {
			try {
				stmt.setQueryTimeout(QUERY_TIMEOUT);
				stmt.executeUpdate(sql);
				isSuccess = true;
			}  catch (SQLTimeoutException sql_ex) {
				retry++;
			}
		} while ((!isSuccess) && retry < RETRIED_TIMES);
	}
	/**
	 * Create threshviolations evmon on monitored dbconn.
	 * 
	 * <p>
	 * Open JDBC connection to DB2 mon dbconn and perform DDL
	 * to create the basic evmon for threshold violations activity
	 * 
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void createThreshMon()
			throws RtmonException, SQLException {
		final String _method = "createThreshMon: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		Connection monConn = null;
		String createSql = null;
		try {
			monConn = _monDbconn.getConnMon("DSMRtEvThrsCre");
			createSql  = "create event monitor rtmon_evmon_thresh for threshold violations write to table thresholdviolations (table ibm_rtmon.thresh_violations";
			String evmonTableSpaceName = _evmonTableSpaceName;
			// Null leaves out the IN clause, so the database picks the tablespace. The name is
			// quoted, so it is used exactly as given, including case.
			if (evmonTableSpaceName != null) {
				// delimited identifier: embedded double quotes are doubled
				createSql = createSql + " in \"" + evmonTableSpaceName.replace("\"", "\"\"") + "\"";
			}
			// With manualstart the monitor is not active after creation; enableThreshMon sets
			// state 1. With nonblocked, DB2 agents do not wait for event buffers, so events can be
			// lost under load.
			createSql  = createSql            + ") nonblocked manualstart";
			Statement stmt = monConn.createStatement();
			stmt.executeUpdate(createSql);
			stmt.close();
			String infoMsg = _class + _method + _dbconnId + ": event monitor rtmon_evmon_thresh created.";
			_log.logInfo(infoMsg);
		} catch (SQLException exc) {
			String errorMsg = _class + _method + _dbconnId +
					": SQLException occurred creating threshold violations evmon." +
					" SQL text: " + createSql;
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg, exc);
		} finally {
			if (monConn != null) monConn.close();
		}
	}
	/**
	 * DB2 monitored dbconn blackout control
	 * 
	 * <p>
	 * method to control blackout connections by:
	 * a. marking the connection to be "in blackout"
	 * b. switching the DB2 monitor in the database off (or on again)
	 * 
	 * @param blackout indicator to set the blackout flag for this dbconn
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void setBlackout(boolean blackout) throws InterruptedException, RtmonException, SQLException  {
		final String _method = "setBlackout: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		if (blackout == false) {
			enableThreshMon();
		} else {
			disableThreshMon();
		}
		// This is set only after enable or disable returned; on an exception the flag keeps its
		// old value.
		_blackout                 = blackout;
	}
	/**
	 * Shut down monitoring activity on monitored service.
	 * 
	 * <p>
	 * Shut down monitoring activity on monitored service.
	 * Includes disabling evmon and dropping it but not dropping collected evmon data.
	 * 
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	synchronized void shutdownEvmonThresh()
			throws InterruptedException, RtmonException, SQLException {
		final String _method  = "shutdownEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		disableThreshMon();
		dropThreshMon();
	}
	/**
	 * disable of evmon on monitored DB.
	 * 
	 * <p>
	 * Open JDBC connection to DB2 mon dbconn and disable the collection of information
	 * from evmon on monitored DB.  Evmon data is not dropped.
	 * 
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void disableThreshMon()
			throws RtmonException, SQLException {
		final String _method = "disableThreshMon: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		Connection connMon = _monDbconn.getConnMon("DSMRtEvThrsDis");
		try {
			Statement stmt = connMon.createStatement();
			try {
				// A failure to change the state is ignored so the watchdog removal below still
				// runs.
				_rtmonEngine.setEvmonState(connMon, _dbconnId, "RTMON_EVMON_THRESH", 0);
			} catch (RtmonException e) {
			}
			stmt.close();
			try {
				EvmonWatchdog.heelWatchdog(
						connMon,
						WATCHDOG_PROC,
						WATCHDOG_TASK,
						_dbconnId,
						_log,
						_watchdogProcCreated,
						_watchdogTaskCreated);
			} catch (SQLException e) {
			}
		} finally {
			connMon.close();
		}
	}


	/**
	 * Monitor threshold violations by reading from evmon and storing in repository.
	 * 
	 * <p>
	 * Method to monitor the threshold violations evmon.
	 * 
	 * @param connMon JDBC connection incl. transaction state to monitored database.
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void doMonEvmonThresh(Connection connMon)
			throws InterruptedException, RtmonException, SQLException {
		final String _method      = "doMonEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		long      db2TzOffsetMs   = _monDbconn.getDb2TzOffsetMs()                     ;
		long      events          = 0                                               ;
		long      jvmTzOffsetMs   = _rtmonEngine.getJvmTzOffsetMs()                  ;
		// This is added to every non-null evmon timestamp. Example: a JVM offset of 3,600,000 and
		// a DB2 offset of 0 add 3,600,000 ms to each value.
		long      tzCorrectionMs  = jvmTzOffsetMs - db2TzOffsetMs                   ;
		long      perEventMs      = 0                                               ;
		long      monStartMs      = System.currentTimeMillis()                      ;

		if (_monDbconn._rtmonConfig._evmonThreshUseWatchdog) {
			EvmonWatchdog.sicWatchdog(
					connMon, 
					_monDbconn.getMonCycleTimeMs(),
					WATCHDOG_PROC, 
					WATCHDOG_TASK, 
					_threshmonDisableSql,
					"rtmon_evmon_thresh",
					_dbconnId,
					_log,
					_watchdogProcCreated,
					_watchdogTaskCreated);
		}
		else {
			// With the watchdog turned off in configuration, the procedure and task left from an
			// earlier cycle are removed, but only if one was recorded as created.
			if (_watchdogProcCreated[0] || _watchdogTaskCreated[0]) {
				EvmonWatchdog.heelWatchdog(
						connMon, 
						WATCHDOG_PROC, 
						WATCHDOG_TASK, 
						_dbconnId,
						_log, 
						_watchdogProcCreated, 
						_watchdogTaskCreated);
			}
		}
		// process monitor metrics for one dbconn at a time
		Connection connRepo        = _repoDbconn.getConnRepo()                 ;
		Statement stmt = null;
		try {
			stmt = connMon.createStatement()     ;
			// One collection time is shared by every row of this cycle. It is shifted by the JVM
			// offset like the pruning horizon, so the two compare on the same basis.
			Timestamp collectedTsSql  = new Timestamp(System.currentTimeMillis()-jvmTzOffsetMs)    ;
			ResultSet rs = doRetriedQueryExecution(stmt, _threshViolationsReadSql);
			// An empty evmon table prepares nothing, but pruning below still runs.
			if (rs != null && rs.next()) {
				ResultSetMetaData rsMetaData  = rs.getMetaData()         ;
				int               rsNumCols   = rsMetaData.getColumnCount()    ;
				// prepare dynamic insert into repo (timestamps are corrected for the timezone per row)
				String persistSql = "insert into ibm_rtmon_evmon.thresh_violations values (?,?,default";
				for (int pram = 0; pram < (rsNumCols); pram++) {
					persistSql = persistSql + ",?";
				}
				persistSql = persistSql + ")";
				PreparedStatement persistStmt = connRepo.prepareStatement(persistSql);
				persistStmt.setInt (1, _dbconnInt)        ;
				persistStmt.setTimestamp(2, collectedTsSql);
				// prepare positioned delete on the read cursor
				String cursorName = rs.getCursorName()     ;
				// This runs on the same connection as the cursor. A row is deleted from the evmon
				// table only after its repository insert returned, so an insert failure leaves
				// that row and the rest in place.
				PreparedStatement prepDelete = connMon.prepareStatement(
						"delete from ibm_rtmon.thresh_violations where current of " + cursorName);
				while (true) {
					// copy the current row into the repository
					repoInsertToTable(
							collectedTsSql,
							rs,
							rsMetaData,
							rsNumCols,
							tzCorrectionMs,
							persistSql,
							persistStmt,
							connRepo);
					// delete the record in cursor and check next resultset
					doRetriedQueryUpdate(prepDelete);
					// record counts for calculating averages, then move to next result row
					events ++;
					// The first row was already fetched by the check above, so the loop reads the
					// next row at its end.
					if (!rs.next()) break;
				}
				// close SQL objects
				persistStmt.close();
				prepDelete.close();
				rs.close();
			}
			// enforce retention interval and max records, if set
			repoPruneEvmonThresh(connRepo);
		} finally {
			try {
				if (stmt != null) stmt.close();
			} finally {
				connRepo.close();
			}
		}
		long monStopMs  = System.currentTimeMillis()                  ;
		long monTotalMs = monStopMs - monStartMs                    ;
		if (events > 0) {
			// This is integer division: 250 ms over 3 events logs 83.
			perEventMs = (monTotalMs / events)                  ;
		}
		_log.logInfo(_class + _method + _dbconnId + " threshold evmon monitoring took " +
				monTotalMs + " msec (" + events + " events, " + perEventMs + " msec/event)");
	}
	/**
	 * Disables, drops threshmon on monitored service
	 * 
	 * <p>
	 * Disables, drops threshmon on monitored service. If successful, drops
	 * the evmon table in monitored service also.
	 * 
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void dropThreshMon()
			throws RtmonException, SQLException {
		final String _method = "dropThreshMon: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		int        retry_times = 10; // the max times of dropping a evmon
		boolean isDropSuccess = true;
		boolean evmonExists   = true;
		String evmonGetSql = 
				"select event_mon_state(evmonname) " +
						"from syscat.eventmonitors " +
						"where evmonname = 'RTMON_EVMON_THRESH'";

		Connection connMon = _monDbconn.getConnMon("DSMRtEvThrsDrp");
		try {
			Statement stmt     = connMon.createStatement();
			// This runs up to retry_times + 1 = 11 attempts; each one disables, drops, then checks
			// the catalog.
			for (int retry = 0; retry <= retry_times; retry++) {
				try {
					stmt.executeUpdate(_threshmonDisableSql); // no retry
				} catch (SQLException e) {
				}

				try {
					stmt.executeUpdate("drop event monitor rtmon_evmon_thresh");
				} catch (SQLException exc) {
					// Not found counts as dropped. Any other error goes straight to the next
					// attempt without the catalog check.
					if (exc.getErrorCode() == -204) {
						// -204 "not found"
						isDropSuccess = true;
					} else {
						isDropSuccess = false;						
						continue;
					}
				}
				isDropSuccess = true;

				try {
					// Any catalog row means the monitor still exists. If this query fails,
					// evmonExists keeps its last value, initially true, and the loop goes on.
					ResultSet rs = stmt.executeQuery(evmonGetSql);
					if (rs.next()) {
						evmonExists = true;
					} else {
						evmonExists = false;
					}
					rs.close();
				} catch (SQLException e) {
					// ignore
				}
				// stop retrying once the evmon is gone
				if (!evmonExists)  break;
			}
			// after disabling, dropping, drop evmon table
			if (isDropSuccess && !evmonExists) {
				try {
					doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.thresh_violations");
				} catch (SQLException e) {
				}
			}
			stmt.close();
		} finally {
			connMon.close();
		}
	}
	/**
	 * Enable monitoring of the threshold violations evmon.
	 * 
	 * <p>Shuts down any existing evmon, then recreates and enables it.
	 * 
	 * @param evmonTableSpaceName name of tablespace for evmon data, or null
	 * @throws InterruptedException 
	 * @throws RtmonException 
	 * @throws SQLException 
	 */
	synchronized void enableEvmonThresh(String evmonTableSpaceName)
			throws InterruptedException, RtmonException, SQLException {
		final String _method  = "enableEvmonThresh: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		// Any existing monitor and its table are removed first, so the create below does not meet
		// an existing one.
		shutdownEvmonThresh();
		// This must be set before createThreshMon, which reads it for the IN clause.
		_evmonTableSpaceName = evmonTableSpaceName;
		createThreshMon();
		enableThreshMon();
	}
	/**
	 * Enables the collection of information from evmon on monitored DB.
	 * 
	 * <p>
	 * Open JDBC connection to DB2 mon dbconn and enable the collection of information
	 * from evmon on monitored DB.
	 * 
	 * @throws RtmonException
	 * @throws SQLException
	 * @throws InterruptedException
	 */
	private void enableThreshMon()
			throws InterruptedException, RtmonException, SQLException {
		final String _method = "enableThreshMon: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		Connection connMon = null;
		try {
			connMon = _monDbconn.getConnMon("DSMRtEvThrsEn");

			if (_monDbconn._rtmonConfig._evmonThreshUseWatchdog) {
				EvmonWatchdog.sicWatchdog(
						connMon, 
						_monDbconn.getMonCycleTimeMs(), 
						WATCHDOG_PROC, 
						WATCHDOG_TASK, 
						_threshmonDisableSql, 
						"rtmon_evmon_thresh",
						_dbconnId,
						_log,
						_watchdogProcCreated,
						_watchdogTaskCreated);
			}
			// If the watchdog setup above throws, the state is never set to 1.
			_rtmonEngine.setEvmonState(connMon, _dbconnId, "RTMON_EVMON_THRESH", 1);
		} finally {
			if (connMon != null) connMon.close();
		}
	}
	/**
	 * Method to dynamically insert 1 row into repository from resultset using prepared statement
	 * 
	 * @param collectedTsSql  collection timestamp
	 * @param rs              evmon result set positioned on the row to copy
	 * @param rsMetaData      metadata of the result set
	 * @param rsNumCols       number of columns in the result set
	 * @param tzCorrectionMs  timezone correction added to timestamp columns
	 * @param persistSql      SQL text of the insert
	 * @param persistStmt     prepared insert statement
	 * @param connRepo        repository JDBC connection
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void repoInsertToTable(
			Timestamp collectedTsSql,
			ResultSet rs            ,
			ResultSetMetaData rsMetaData ,
			int rsNumCols           ,
			long tzCorrectionMs     ,
			String persistSql       ,
			PreparedStatement persistStmt,
			Connection connRepo)
					throws RtmonException, SQLException {
		final String _method = "repoInsertToTable: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _dbconnId);
		for (int srcCol = 1; srcCol <= rsNumCols; srcCol++) {
			// Copy data from monitored service (generic JDBC) to repository.
			int           colType   = rsMetaData.getColumnType(srcCol);
			if (colType != Types.TIMESTAMP) {
				persistStmt.setObject(srcCol+2, rs.getObject(srcCol));
			} else {
				Timestamp monTsSql   = rs.getTimestamp(srcCol);
				if (monTsSql != null) {
					// The corrected value is bound as milliseconds in a long, not as a Timestamp.
					persistStmt.setLong(srcCol+2, tzCorrectionMs + (new Long(monTsSql.getTime())));
				} else {
					// SQL NULL stays NULL, with no correction applied.
					persistStmt.setObject(srcCol+2, null);
				}
			}
		}
		try {
			persistStmt.executeUpdate();
		} catch (SQLException exc) {
			String errorMsg = _class + _method + 
					"SQLException occurred executing repo insert. SQL text: " + persistSql;
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg, exc);
		}
	}
	/**
	 * Purge repo for this evmon.
	 * 
	 * <p>
	 * Purge threshmon information from repository by first using the evmon
	 * retention value from configuration and also enforcing any maximum
	 * records parameter
	 * 
	 * @param connRepo repository JDBC connection
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void repoPruneEvmonThresh(Connection connRepo)
			throws RtmonException, SQLException             {
		final String _method = "repoPruneEvmonThresh: "                         ;
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		// first use retention time
		int                 events            = 0                           ;
		PreparedStatement   prepDelete        = null                        ;
		long                jvmTzOffsetMs     = _rtmonEngine.getJvmTzOffsetMs()    ;
		long                nowMs             = System.currentTimeMillis()  ;
		Timestamp           pruningHorizonSqlTs =
				new Timestamp(nowMs-jvmTzOffsetMs-_monDbconn._rtmonConfig._evmonThreshRetentionMs);
		String              deleteOldSql       =
				"delete from ibm_rtmon_evmon.thresh_violations where "
						+ "dbconn_int = ? and collected < ?";
		PreparedStatement prepStmt;
		try {
			prepStmt          = connRepo.prepareStatement(deleteOldSql);
			prepStmt.setInt(1, _dbconnInt);
			prepStmt.setTimestamp(2, pruningHorizonSqlTs);
			prepStmt.executeUpdate();
		} catch (SQLException exc) {
			String errorMsg =   _class + _method +
					"SQLException occurred executing pruning delete old query with," +
					" collected > " + pruningHorizonSqlTs +
					". SQL text: " + deleteOldSql;
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg, exc);
		}
		prepStmt.close();
		// then use retention events
		long eventsMax = _monDbconn._rtmonConfig._evmonThreshMaxEvents;
		// A maximum of zero or less turns off the count limit, so only the retention delete
		// applies.
		if (eventsMax > 0) {     	
			prepStmt = connRepo.prepareStatement(
					"select count(1) from ibm_rtmon_evmon.thresh_violations where dbconn_int = ?");
			prepStmt.setInt(1, _dbconnInt);
			ResultSet rs = prepStmt.executeQuery();
			if (rs.next()) {
				events      = rs.getInt(1);
			}
			rs.close();
			prepStmt.close();
			// The oldest rows by collection time go first. Example: 1,250 rows with a maximum of
			// 1,000 give two full batches of 100, then one of 50.
			long eventsToDelete = events - eventsMax;
			if (eventsToDelete > 0) {
				final int batchSize = 100;
				while (eventsToDelete > 0) {
					if (eventsToDelete  >= batchSize) {
						if (prepDelete == null) {
							// This is prepared once and reused for each full batch; the batch size
							// is part of the SQL text.
							prepDelete = connRepo.prepareStatement(
									"delete from ibm_rtmon_evmon.thresh_violations " +
											"where viol_id in (select viol_id from ibm_rtmon_evmon.thresh_violations " +
											"where dbconn_int = ? order by collected asc fetch first " +
											batchSize + " rows only)"
									);
						}
						prepDelete.setInt(1, _dbconnInt)       ;
						prepDelete.execute()                   ;
						eventsToDelete = eventsToDelete - batchSize ;
					} else {
						if (prepDelete != null) {
							try {
								prepDelete.close();
							} catch (SQLException e) {
							}
						}
						// The remainder size is written into the SQL, so a fresh statement is
						// needed, and the reusable one is closed first.
						prepDelete = connRepo.prepareStatement(
								"delete from ibm_rtmon_evmon.thresh_violations " +
										"where viol_id in (select viol_id from ibm_rtmon_evmon.thresh_violations " +
										"where dbconn_int = ? order by collected asc fetch first " +
										eventsToDelete + " rows only)"
								);
						prepDelete.setInt(1, _dbconnInt)       ;
						prepDelete.execute()                   ;
						eventsToDelete = 0                     ;
					}
					// Each batch is committed on its own.
					connRepo.commit();
				}
				prepDelete.close();
			}
		}
	}
}
