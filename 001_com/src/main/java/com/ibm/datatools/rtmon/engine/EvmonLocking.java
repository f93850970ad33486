/*
 * Runs a Db2 locking event monitor on a monitored database and copies the lock events it captures
 * into repository tables. enableEvmonLocking rebuilds the monitor and activates it, setBlackout
 * switches it on or off, and shutdownEvmonLocking disables it and drops it with its tables. Each
 * cycle, doMonEvmonLocking takes the lowest event id from ibm_rtmon.lock_ue and formats that
 * single event into the ibm_rtmon tables. It then copies those rows into ibm_rtmon_evmon, tagged
 * with a connection number and a collection time, and deletes the event from the monitored side; a
 * final prune trims the repository by age and count. The tablespace name, the last failed event id
 * and the watchdog flags are kept across calls, and formatting, reading and deleting retry once on
 * a query timeout.
 */
package com.ibm.datatools.rtmon.engine;

import com.ibm.datatools.health.extn.api.util.OTSRepositoryHelper;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;

public class EvmonLocking {

	private static final String  _class = "EvmonLocking::";
	/**
	 * Used by the three retry helpers: a statement gets at most this many attempts, and only a
	 * SQLTimeoutException leads to another attempt.
	 */
	private final int RETRIED_TIMES = 2;
	/**
	 * Passed to Statement.setQueryTimeout, so it is in seconds and applies to each attempt
	 * separately.
	 */
	private final int QUERY_TIMEOUT = 10;
	

	/**
	 * Repository tables that are pruned by age and by event count; each is keyed by dbconn_int and
	 * xmlid.
	 */
	private static final String[] REPO_TABLE_NAMES = new String[] {
		"lock_event",
		"lock_participants",
		"lock_participant_activities"
	};
	
	private static final String  WATCHDOG_PROC  = "RTMON_EVMON_LOCKING_WATCHDOG";
	private static final String  WATCHDOG_TASK  = "Rtmon Evmon Locking Watchdog";

	/**
	 * Deactivates the monitor. It is used by dropLockMon before the drop and is also passed to
	 * EvmonWatchdog.sicWatchdog.
	 */
	private static final String lockmonDisableSql       = "set event monitor rtmon_evmon_locking state 0";
	private static final String lockEventReadSql        = "select xmlid,event_id,event_type,event_timestamp,member,dl_conns,rolled_back_participant_no from ibm_rtmon.lock_event";
	private static final String lockParticipantsReadSql = "select xmlid,participant_no,participant_type,participant_no_holding_lk,application_handle,appl_id,appl_name,auth_id,agent_tid,coord_agent_tid,agent_status,lock_timeout_val,lock_wait_val,workload_id,workload_name,service_class_id,service_subclass_name,current_request,lock_escalation,past_activities_wrapped,client_userid,client_wrkstnname,client_applname,client_acctng,object_requested,lock_name,lock_object_type,lock_object_type_id,lock_attributes,lock_current_mode,lock_mode_requested,lock_mode,lock_count,lock_hold_count,lock_rriid,lock_status,lock_release_flags,lock_wait_start_time,lock_wait_end_time,table_file_id,table_name,table_schema,tablespace_name,threshold_id,threshold_name from ibm_rtmon.lock_participants";
	private static final String lockParticipantActivitiesReadSql = "select xmlid,participant_no,activity_id,activity_type,uow_id,package_name,package_schema,package_version_id,consistency_token,section_number,reopt,incremental_bind,effective_isolation,effective_query_degree,stmt_lock_timeout,stmt_type,stmt_query_id,stmt_nest_level,stmt_invocation_id,stmt_source_id,stmt_pkgcache_id,stmt_first_use_time,stmt_last_use_time,stmt_text from ibm_rtmon.lock_participant_activities";

	private MonConnLuwAbstract _monDbconn;
	private RepoDbconnAbstract _repoDbconn;
	private RtmonEngine        _rtmonEngine;
	private IRtmonLog          _log;
	private final String       _dbconnId;
	private final OTSRepositoryHelper _sqlHelper = OTSRepositoryHelper.getInstance();
	private int                _dbconnInt;
	/**
	 * Id of the last event whose formatting failed. It persists across cycles so that a second
	 * failure on the same id can be told apart from a first one; 0 means none yet.
	 */
	private long               _eventIdFailed = 0;
	/**
	 * Set by enableEvmonLocking before createLockMon. Null means no tablespace clause when
	 * creating the monitor and a SQL null tablespace argument when formatting.
	 */
	private String             _evmonTableSpaceName;
	
	/**
	 * One-element arrays act as mutable flags: the EvmonWatchdog calls receive the array itself,
	 * so they can change a value that doMonEvmonLocking later reads.
	 */
	private boolean[]          _watchdogProcCreated = new boolean[1];
	private boolean[]          _watchdogTaskCreated = new boolean[1];

	/**
	 * Written by setBlackout only after the enable or disable call returns; if that call throws,
	 * the previous value stays.
	 */
	boolean _blackout;
	
	/**
	 * Resolves the connection id to an int through RtmonPersistMap. That int is written as the
	 * first column of every repository row and scopes every pruning query.
	 */
	EvmonLocking(RtmonEngine rtmonEngine, MonConnLuwAbstract monDbconn, RepoDbconnAbstract repoDbconn ) throws RtmonException, SQLException {
		_rtmonEngine  = rtmonEngine;
		_monDbconn    = monDbconn;
		_repoDbconn   = repoDbconn;
		_log          = _rtmonEngine.getLogger();
		_dbconnId     = monDbconn.getConnId();
		RtmonPersistMap rtmonPersistMap = RtmonPersistMap.getInstance(repoDbconn, _log );
		_dbconnInt    = rtmonPersistMap.setGetInt(RtmonPersistMapType.MT_DBCONN, _dbconnId);
	}

	/**
	 * Create the locking evmon and associated tables.
	 */
	private void createLockMon() throws RtmonException, SQLException {
		// Builds and runs the create statement. A tablespace name is emitted as a delimited
		// identifier with embedded double quotes doubled, so my"ts becomes in "my""ts". With
		// manualstart the monitor does not start on creation; enableLockMon activates it
		// afterwards.
		String _method = "createLockMon: ";
		if ( _log.logTraceIsActive() ){
			_log.logTrace(_class + _method + _dbconnId);
		}
        
		String createSql  = null;
		Connection monConn = null;

		try {
            monConn = _monDbconn.getConnMon("DSMRtEvLockCre");
			createSql = "create event monitor rtmon_evmon_locking for locking write to unformatted event table (table ibm_rtmon.lock_ue";
			String evmonTableSpaceName = _evmonTableSpaceName;
			if ( evmonTableSpaceName != null ) {
				createSql += " in \"" + evmonTableSpaceName.replace("\"", "\"\"") + "\"";
			}			
			createSql += ") manualstart";

			Statement stmt = monConn.createStatement();
			stmt.executeUpdate(createSql);
			stmt.close();

		} catch (SQLException exc) {
			String errorMsg = _class + _method + _dbconnId + ": SQLException occurred creating locking evmon." 
			    + " SQL text: " + createSql;
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg, exc);

		} finally {
			if (monConn != null) {
				monConn.close();
			}
		}		
		return;
	}


    /**
     * Runs a query with a timeout and retries once on SQLTimeoutException. Trace: the first
     * attempt times out, retry becomes 1 and the loop repeats; the second times out, retry becomes
     * 2 and the exception is rethrown. Any other SQLException propagates at once. The caller owns
     * and must close the returned ResultSet.
     */
    private ResultSet doRetriedQueryExecution(
    		Statement stmt, 
    		String querySQL ) 
    throws SQLException { 
    	String _method = "doRetriedQueryExecution: "; 
    	if (_log.logTraceIsActive()) { _log.logTrace(_class + _method + _dbconnId); }
    	
    	ResultSet rs = null;
    	int retry = 0; 
    	boolean isSuccess = false; 
    
    	do {
    		// Note: SQLException also needs to be handled by callers of doRetriedQueryExecution()
    		try {
    			stmt.setQueryTimeout(QUERY_TIMEOUT);
    			rs = stmt.executeQuery(querySQL); 
    			isSuccess = true;
    		} catch(SQLTimeoutException sql_ex) { 
    			retry ++; 
    			if ( retry >= RETRIED_TIMES ) throw sql_ex;
    		} 
    	} while ( !isSuccess && retry < RETRIED_TIMES );

    	return rs;
    }

    


    /**
     * Same retry scheme as doRetriedQueryExecution, for a prepared statement whose parameters are
     * already bound. It is used by deleteEventData to remove one event from lock_ue.
     */
    private void doRetriedQueryUpdate(
    		PreparedStatement stmt ) 
    throws SQLException { 
    	String _method = "doRetriedQueryUpdate: "; 
    	if (_log.logTraceIsActive()) { _log.logTrace(_class + _method + _dbconnId); }
    
    	int retry = 0; 
    	boolean isSuccess = false; 
        
    	do {
    		// Note: SQLException also needs to be handled by callers of doRetriedQueryUpdate(PreparedStatement)
    		try {
    			stmt.setQueryTimeout(QUERY_TIMEOUT);	
    			stmt.executeUpdate();
    			isSuccess = true; 
    		}
    		catch(SQLTimeoutException sql_ex) { retry ++; if ( retry >= RETRIED_TIMES ) throw sql_ex; } 

    	} while ( !isSuccess && retry < RETRIED_TIMES );
    }



    /**
     * Same retry scheme for a plain SQL update. The formatting call, the table clears and the
     * table drops go through it.
     */
    private void doRetriedQueryUpdate(
    		Statement stmt, 
    		String sql)
    throws SQLException { 
    	String _method = "doRetriedQueryUpdate: "; 
    	if (_log.logTraceIsActive()) { _log.logTrace(_class + _method + _dbconnId); }

    	int retry = 0; 
    	boolean isSuccess = false;

    	do {
    		// Note: SQLException also needs to be handled by callers of doRetriedQueryUpdate(Statement, String)
    		try {
    			stmt.setQueryTimeout(QUERY_TIMEOUT);	
    			stmt.executeUpdate(sql);    			
    			isSuccess = true; 
    		}
    		catch(SQLTimeoutException sql_ex) { retry ++; if ( retry >= RETRIED_TIMES ) throw sql_ex; } 

    	} while ( !isSuccess && retry < RETRIED_TIMES );
    }

    /**
     * Configure the monitored database lock wait threshold DB config parameter.
     */
    void configMonLwThresh() 
	throws RtmonException, SQLException {
		// Unlike setLockmonPrams, this sets only mon_lw_thresh, does so without comparing to the
		// current value, and passes the command text as a bound parameter to admin_cmd.
		String _method = "configMonLwThresh: ";
	    if ( _log.logTraceIsActive() ){
	    	_log.logTrace(_class + _method + _dbconnId);
	    }
	    
	    // Get monitor database connection. Make sure to release below.
	    Connection connMon = _monDbconn.getConnMon("DSMRtEvLockCfg");
		try {
	        CallableStatement callable = connMon.prepareCall("call sysproc.admin_cmd (?)");
	        callable.setString(1, "update db cfg using mon_lw_thresh " + _monDbconn._rtmonConfig._evmonLockingMonLwThresh);
	        callable.execute();
	        callable.close();
		} finally {
	    	// The connection is released even if the call fails; that SQLException is thrown to
	    	// the caller unwrapped.
	    	connMon.close();
		}
		return;
	}
	

	/**
	 * Delete event data from the lock event unformatted event
	 * table and the formatted lock tables.
	 * 
	 * @param eventId
	 * @param connMon
	 */
	private void deleteEventData(long eventId, Connection connMon) throws SQLException {
		String _method = "deleteEventData: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }
		
		SQLException ueDeleteExc = null;
		try {
			// Only this event's rows are removed from lock_ue. The formatted tables are emptied in
			// full, since they hold only the event that was just formatted. A failed lock_ue delete
			// is thrown once the other deletes have run; those ignore their own failure.
			PreparedStatement prepStmt = connMon.prepareStatement("delete from ibm_rtmon.lock_ue where event_id = ?");
			prepStmt.setLong(1, eventId);
			doRetriedQueryUpdate(prepStmt); 
			prepStmt.close();
		} catch(SQLException se) { ueDeleteExc = se; }
		
		Statement stmt = connMon.createStatement();
		try {doRetriedQueryUpdate(stmt, "delete from ibm_rtmon.lock_activity_values"); } catch(SQLException se) {}
		try {doRetriedQueryUpdate(stmt, "delete from ibm_rtmon.lock_event"); } catch(SQLException se) {}
		try {doRetriedQueryUpdate(stmt, "delete from ibm_rtmon.lock_participants"); } catch(SQLException se) {}
		try {doRetriedQueryUpdate(stmt, "delete from ibm_rtmon.lock_participant_activities"); } catch(SQLException se) {}
		stmt.close();
		if ( ueDeleteExc != null ) throw ueDeleteExc;
	}
	

	/**
	 * Enable or disable the lock event monitor based on the value of 
	 * the blackout parameter.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	void setBlackout(boolean blackout) throws InterruptedException, RtmonException, SQLException {
		// A blackout of false activates the monitor and true deactivates it, each on a connection
		// of its own.
		String _method = "setBlackout: ";
		if ( _log.logTraceIsActive() ){
			_log.logTrace(_class + _method + _dbconnId);
		}

		if ( !blackout ){ enableLockMon();  }
		else            { disableLockMon(); }

		_blackout = blackout;
		return;
	}
	

	/**
	 * Set the required db cfg parameters for locking evmon unless already set.
	 * 
	 * @param connMon
	 */
	private void setLockmonPrams(Connection connMon) throws RtmonException {
		// Reads the four lock-monitoring db cfg values and issues an update only when one differs.
		// The threshold is compared as a string, so a configured 5000000 must match the returned
		// value text exactly.
		String _method = "setLockmonPrams: ";
		if ( _log.logTraceIsActive() ){ _log.logTrace(_class + _method + _dbconnId); }
		
		String       MON_LW_THRESH      = "" + _monDbconn._rtmonConfig._evmonLockingMonLwThresh;
		final String WITHOUT_HIST       = "WITHOUT_HIST";		
		boolean      different          = false;
		String       sqlText            = null;
		
	    sqlText = "select name, value from table(db_get_cfg()) where name in ('mon_deadlock', 'mon_locktimeout', 'mon_lockwait', 'mon_lw_thresh')";
	    try {
	        Statement stmt = connMon.createStatement();
	        ResultSet rs   = stmt.executeQuery(sqlText);
	        
	        // The loop stops at the first mismatch, since one update call sets all four parameters
	        // together.
	        while ( !different && rs.next() ) {
	        	String name  = rs.getString(1);
	        	String value = rs.getString(2);
	        	
	        	if ( "mon_deadlock".equals(name) || "mon_locktimeout".equals(name)  || "mon_lockwait".equals(name)) {
	        		if ( !WITHOUT_HIST.equals(value) ) {
	        			different = true;
	        		}
	        	} else if ( "mon_lw_thresh".equals(name)  ) {
	        		if ( !MON_LW_THRESH.equals(value) ) {
	        			different = true;
	        		}
	        	} else {
	        		// The query lists only four names, so any other name stops here with an
	        		// RtmonException instead of being skipped.
	        		throw new RtmonException(_class + _method + _dbconnId + " unsupported lock evmon db cfg pram '" + name + "'");
	        	}
	        }
	        
	        stmt.close();
	        rs.close();
	    } catch (SQLException exc) {
	    	String errorMsg = _class + _method + _dbconnId + ": SQLException occurred checking db cfg for locking evmon." 
	    	    + " SQL text: " + sqlText;
	    	_log.logError(errorMsg, exc);
	    	throw new RtmonException(errorMsg, exc);
	    }
	    
	    // Update if required.
	    if ( different ) {
	        // The command string is produced by a select from sysibm.sysdummy1 and then handed to
	        // admin_cmd; it sets the three event parameters to WITHOUT_HIST and the threshold to
	        // the configured value.
	        sqlText = "call sysproc.admin_cmd((select 'update db cfg using mon_deadlock WITHOUT_HIST mon_locktimeout WITHOUT_HIST mon_lockwait WITHOUT_HIST mon_lw_thresh "   
	    	    + MON_LW_THRESH + "' from sysibm.sysdummy1))";
	    	try {
		        CallableStatement callable = connMon.prepareCall(sqlText);
		        callable.execute();
		        callable.close();
	    	} catch (SQLException exc) {
	    		String errorMsg = _class + _method + _dbconnId + ": SQLException occurred updating db cfg for locking evmon." 
	    		    + " SQL text: " + sqlText;
	    		_log.logError(errorMsg, exc);
	    		throw new RtmonException(errorMsg, exc);
	    	}
	    }
	    return;
	}
	

	/**
	 * Disable and drop the locking monitor.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 */
	synchronized void shutdownEvmonLocking() throws InterruptedException, RtmonException, SQLException {
		// Synchronized on this instance. enableEvmonLocking, also synchronized, calls it while
		// already holding the same reentrant lock.
		String _method = "shutdownEvmonLocking: ";
		if ( _log.logTraceIsActive()){
			_log.logTrace(_class + _method + _dbconnId);
		}

		disableLockMon();
		dropLockMon();
	}
	

	/**
	 * Disable the locking monitor, if it exists.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 */
	private void disableLockMon() throws RtmonException, SQLException{
		// Each step ignores its own failure so that the later steps still run when a monitor is
		// absent. It turns off DB2DETAILDEADLOCK as well as the rtmon monitor, then calls
		// EvmonWatchdog.heelWatchdog.
		String _method = "disableLockMon: ";
	    if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }

	    Connection connMon = _monDbconn.getConnMon("DSMRtEvLockDis");
		try {
			Statement stmt = connMon.createStatement();
			
			try { _rtmonEngine.setEvmonState(connMon, _dbconnId, "DB2DETAILDEADLOCK", 0); } catch (RtmonException e) {}
			try { _rtmonEngine.setEvmonState(connMon, _dbconnId, "RTMON_EVMON_LOCKING", 0); } catch (RtmonException e) {}
			stmt.close();
			try { EvmonWatchdog.heelWatchdog(connMon, WATCHDOG_PROC, WATCHDOG_TASK, _dbconnId, _log, _watchdogProcCreated, _watchdogTaskCreated); } catch (SQLException e) {}
		} finally {
			connMon.close();
		}
	}
	
	
	/**
	 * Monitor, format and store data from locking unformatted event table.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	void doMonEvmonLocking(Connection connMon) throws InterruptedException, RtmonException, SQLException {
		// Called once per monitoring cycle with a caller-owned connection, which this method does
		// not close.
		String _method = "doMonEvmonLocking: ";
		if ( _log.logTraceIsActive() ){ _log.logTrace(_class + _method + _dbconnId); }

		long events      = 0;
		long perEventMs  = 0;
		boolean proceed = true;
		long monStartMs  = System.currentTimeMillis();

		// Register use of watchdog proc and task or remove them.
		if ( _monDbconn._rtmonConfig._evmonLockingUseWatchdog ) {
			EvmonWatchdog.sicWatchdog(connMon, 
					                  _monDbconn.getMonCycleTimeMs(), 
					                  WATCHDOG_PROC, 
					                  WATCHDOG_TASK, 
					                  lockmonDisableSql,
					                  "rtmon_evmon_locking", 
					                  _dbconnId, 
					                  _log,
					                  _watchdogProcCreated, 
					                  _watchdogTaskCreated );
		}
		else if ( _watchdogProcCreated[0] || _watchdogTaskCreated[0] ) {
			EvmonWatchdog.heelWatchdog(connMon, WATCHDOG_PROC, WATCHDOG_TASK, _dbconnId, _log, _watchdogProcCreated, _watchdogTaskCreated);
		}
		
		// Loop through events
		long eventId = readFirstEventId(connMon);
		// readFirstEventId returns 0 once lock_ue is empty, which ends the loop. The loop also
		// ends when an event is postponed.
		while ( eventId != 0 && proceed ) {
			events++;

			// If formatting fails, postpone this event to the next cycle;
			// if it fails again for the same event, its data is deleted.
			proceed = formatEventData(eventId, connMon);
	
			// Trace: event 5 fails, so _eventIdFailed becomes 5, proceed stays false and the cycle
			// ends with lock_ue untouched. Next cycle the minimum is still 5 and fails again;
			// proceed is forced true, so whatever was formatted is persisted and event 5 is
			// deleted, which lets later events be reached.
			if (!proceed) {
				if ( _eventIdFailed != eventId ) {
				    _eventIdFailed = eventId;
				    _log.logInfo(_class + _method + _dbconnId + " eventId " + eventId + " locking event processing postponed pending complete data");
				} 
				else {
					proceed = true;
					_log.logInfo(_class + _method + _dbconnId + " eventId " + eventId + " locking event processing failed; deleting event data");
				}
			}
	
			// Persisting comes before deleting, so a persist failure throws out of the loop with
			// the event still in lock_ue.
			if ( proceed ) {
				// Persist event data, then delete it from the monitored database.
				persistEventData(connMon);
				deleteEventData(eventId, connMon);
	
				// Read next event
				eventId = readFirstEventId(connMon);
			}
		}		

		// At end of cycle remove excess data from repository.
		repoPruneEvmonLocking();

		long monStopMs  = System.currentTimeMillis();
		long monTotalMs = monStopMs - monStartMs;
		// Guards the division when no event was seen. For example, 900 ms over 3 events logs 300
		// msec/event, using integer division.
		if ( events > 0 ) {
			perEventMs = monTotalMs / events;
		}
		_log.logInfo(_class + _method + _dbconnId + " locking evmon monitoring took "
			+ monTotalMs + " msec (" + events + " events, " + perEventMs + " msec/event)");
		return;
	}
	
	
	/**
	 * Drop the locking monitor, if it exists.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 */
	private void dropLockMon() throws RtmonException, SQLException{
		// Makes up to 11 attempts (retry 0 through 10). Each attempt deactivates the monitor,
		// ignoring errors, then tries the drop and checks the catalog for a remaining row.
		String _method = "dropLockMon: ";
	    if ( _log.logTraceIsActive() ){ _log.logTrace(_class + _method + _dbconnId); }

	    int retry_times = 10;
	    boolean evmonExists = true;
	    boolean isDropSuccess = true;
	    String evmonGetSql = "select event_mon_state(evmonname) from syscat.eventmonitors where evmonname = 'RTMON_EVMON_LOCKING'";		
	    Connection connMon = _monDbconn.getConnMon("DSMRtEvLockDrp");
		try {
		    Statement stmt = connMon.createStatement();

		    // A drop error other than -204 marks the attempt failed and skips the catalog check.
		    // Success or -204 sets isDropSuccess true and leads to the catalog query.
		    for (int retry = 0; retry <= retry_times; retry++) {
	    		try {stmt.executeUpdate(lockmonDisableSql); } catch (SQLException se) {}  // not important if already disabled
	    		
	    		try {
	    			String dropSql        = "drop event monitor rtmon_evmon_locking";
	    			stmt.executeUpdate(dropSql);
	    		} 
	    		catch (SQLException exc) 
	    		{
	    			// -204: the event monitor does not exist
	    			if ( exc.getErrorCode() == -204) {}
	    			else {
	    				isDropSuccess = false;
	    				continue;
	    			}
	    			
	    		}
	    		
    			isDropSuccess = true;
    			
    			try {
    				ResultSet rs = stmt.executeQuery(evmonGetSql);
    				
    				if ( rs.next() ) {
    					evmonExists = true;
    				} else {
    					evmonExists = false;
    				}
    				
    				rs.close();
    				
    			} catch(SQLException se) {}
    			
    			// If the catalog query itself fails, evmonExists keeps its previous value, which
    			// starts as true, so another attempt follows.
    			if (evmonExists) {
					continue;
				} else {
					break;
				}
	    	}			
		    
		    // The tables are dropped only when the last drop attempt succeeded or reported -204
		    // and the catalog showed no monitor row. If every attempt fails, the monitor tables
		    // are left in place.
		    if (isDropSuccess && !evmonExists) {
		        try {doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.lock_ue"); } catch (SQLException se) {}
		        try {doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.lock_event"); } catch (SQLException se) {}
		        try {doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.lock_participants"); } catch (SQLException se) {}
		        try {doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.lock_participant_activities"); } catch (SQLException se) {}
		        try {doRetriedQueryUpdate(stmt, "drop table ibm_rtmon.lock_activity_values"); } catch (SQLException se) {}
		    }
		    
	        stmt.close();
		} finally {
			connMon.close();
		}
		return;
	}
	

	/**
	 * Enable the locking monitor.
	 * 
	 * @throws SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	synchronized void enableEvmonLocking(String evmonTableSpaceName) throws InterruptedException, RtmonException, SQLException {
		// Order matters: the existing monitor is removed first so the create does not collide with
		// it. The tablespace name is stored before createLockMon reads it, and activation comes
		// last.
		String _method = "enableEvmonLocking: ";
	    if ( _log.logTraceIsActive() ){
	    	_log.logTrace(_class + _method + _dbconnId);
	    }
	    
	    shutdownEvmonLocking();
	    _evmonTableSpaceName = evmonTableSpaceName;
	    createLockMon();
	    enableLockMon();
	}


	/**
	 * Set the db cfg parameters and activate the locking monitor.
	 * 
	 * @throws SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	private void enableLockMon() throws InterruptedException, RtmonException, SQLException{
		// Applies the db cfg parameters and registers the watchdog before setting the monitor
		// state to 1. Unlike disableLockMon, a failure in any of these steps propagates to the
		// caller.
		String _method = "enableLockMon: ";
	    if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }

	    Connection connMon = _monDbconn.getConnMon("DSMRtEvLockEn");
	    try {
	    	setLockmonPrams(connMon);

	    	if ( _monDbconn._rtmonConfig._evmonLockingUseWatchdog ) {
	    		EvmonWatchdog.sicWatchdog(connMon, 
	    				                  _monDbconn.getMonCycleTimeMs(), 
	    				                  WATCHDOG_PROC, 
	    				                  WATCHDOG_TASK, 
	    				                  lockmonDisableSql,
	    				                  "rtmon_evmon_locking", 
	    				                  _dbconnId, 
	    				                  _log,
	    				                  _watchdogProcCreated, 
	    				                  _watchdogTaskCreated);
	    	}
	    	_rtmonEngine.setEvmonState(connMon, _dbconnId, "RTMON_EVMON_LOCKING", 1); 	    	
	    } finally {
	    	connMon.close();
	    }
	    return;
	}
	

	/**
	 * Format locking event data from unformatted event.
	 * 
	 * @param eventId
	 * @throws java.sql.SQLException
	 */
	private boolean formatEventData(long eventId, Connection connMon)  throws InterruptedException, SQLException {
		// Formats one event only: the last argument is a query text that selects lock_ue rows for
		// this event id. The tablespace name is embedded as a SQL string literal with single
		// quotes doubled.
		String _method = "formatEventData: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }
		
		boolean succeeded = true;
		
		String formatSql = "call evmon_format_ue_to_tables ('LOCKING', null, null, null, 'ibm_rtmon', ";
		String evmonTableSpaceName = _evmonTableSpaceName;
		if ( evmonTableSpaceName == null ) {
			formatSql += "null";
		} else {				
			formatSql += "'" + evmonTableSpaceName.replace("'", "''") + "'";
		}
		formatSql += ", null, 1, 'select * from ibm_rtmon.lock_ue where event_id = " + eventId +"')";
		
		Statement stmt = connMon.createStatement();
		// Any failure, including a timeout on both attempts, is reported as false rather than
		// thrown; doMonEvmonLocking uses that result to postpone or abandon the event.
		try { doRetriedQueryUpdate(stmt, formatSql); } catch(Exception exc) {
			if ( exc instanceof InterruptedException ) {
				throw (InterruptedException) exc;
			} else {
				succeeded = false;
			}
		}
		stmt.close();
	    return succeeded;
	}
	

	/**
	 * Persist locking event data to repository.
	 * 
	 * @throws SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	private void persistEventData(Connection connMon) throws InterruptedException, RtmonException, SQLException {
		String _method = "persistEventData: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }
			
		// tzCorrectionMs is the JVM offset minus the Db2 offset. For example, offsets of 3600000
		// and 0 give 3600000, which is added to every event timestamp copied below.
		long         db2TzOffsetMs   = _monDbconn.getDb2TzOffsetMs();
		long         jvmTzOffsetMs   = _rtmonEngine.getJvmTzOffsetMs();
		long         tzCorrectionMs  = jvmTzOffsetMs - db2TzOffsetMs;

		// Get repository database connection. Make sure to release below.
		Connection connRepo = _repoDbconn.getConnRepo();
		try {
			Statement stmtMon = connMon.createStatement();
			
			// One collection time is shared by all rows of this event, computed as current time
			// minus the JVM offset; the pruning cutoff is derived the same way.
			Timestamp  collectedTsSql = new Timestamp(System.currentTimeMillis() - jvmTzOffsetMs);
	
			// Copy lock event data
			ResultSet rs = doRetriedQueryExecution(stmtMon, lockEventReadSql); 
			// An argument of -1 never matches a column number, so no column of lock_event or
			// lock_participants is treated as statement text.
			repoInsertToTable("lock_event", rs, collectedTsSql, tzCorrectionMs, -1, connRepo);
			rs.close();		
			
			// Copy lock participants data
			rs = doRetriedQueryExecution(stmtMon, lockParticipantsReadSql); 
			repoInsertToTable("lock_participants", rs, collectedTsSql, tzCorrectionMs, -1, connRepo);
			rs.close();		
			
			// Copy lock participant activities data; column 24 holds the statement text.
			rs = doRetriedQueryExecution(stmtMon, lockParticipantActivitiesReadSql);
			repoInsertToTable("lock_participant_activities", rs, collectedTsSql, tzCorrectionMs, 24, connRepo);
			rs.close();
			
			stmtMon.close();
		} finally {
			// Only the repository connection is opened here and closed in finally; connMon belongs
			// to the caller.
			connRepo.close();
		}			
		return;
	}


	/**
	 * Read smallest event id from the unformatted event table.
	 * 
	 * @param connMon
	 * @return
	 * @throws java.sql.SQLException
	 */
	private long readFirstEventId(Connection connMon) throws SQLException {
		// Selecting min always returns exactly one row. On an empty table its value is SQL NULL,
		// which getLong returns as 0, the value doMonEvmonLocking treats as no more events.
		String _method = "readFirstEventId: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }
		
		Statement stmt = connMon.createStatement();
		ResultSet rs = doRetriedQueryExecution(stmt, "select min(event_id) from ibm_rtmon.lock_ue");
		
		rs.next();
		long eventId = rs.getLong(1);
		rs.close();
		
		stmt.close();
		return eventId;
	}

	
	/**
	 * Copy rows from ResultsSet rs to the nominated table in the repository.
	 * 
	 * @param tableName
	 * @param rs
	 * @param collectedTsSql
	 * @param tzCorrectionMs
	 * @param sqlCol
	 * @param connRepo
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 * @throws InterruptedException 
	 */
	private void repoInsertToTable(String        tableName,
	                               ResultSet     rs,
	                               Timestamp     collectedTsSql, 
	                               long          tzCorrectionMs,
	                               int           sqlCol,
	                               Connection    connRepo) 
	throws InterruptedException, RtmonException, SQLException {
		// Copies every row of rs into ibm_rtmon_evmon.<tableName>. The insert has two leading
		// parameters, the connection int and the collection time, followed by one per source
		// column, so source column n binds parameter n+2. With the 7-column lock_event read, for
		// example, the insert has 9 markers and xmlid goes to parameter 3.
		String _method = "repoInsertToTable: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method + _dbconnId); }
		
		boolean normalizeSql = _monDbconn.getNormalizeSql();
		
		// An empty result set prepares nothing and inserts nothing.
		if ( rs.next() ) {
			ResultSetMetaData rsMetaData = rs.getMetaData();
			int               rsNumCols = rsMetaData.getColumnCount();
			
			// Format an insert into query to insert data into the repository
			String persistSql = "insert into ibm_rtmon_evmon." + tableName + " values (?,?";
			for(int pram = 0; pram < rsNumCols; pram++ ) {
				persistSql += ",?";
			}
			persistSql += ")";
			PreparedStatement persistStmt = connRepo.prepareStatement(persistSql);
			// These two leading parameters are set once and reused for every row. All later
			// parameters are set again on each row, so no value carries over from the previous
			// row.
			persistStmt.setInt(1, _dbconnInt);
			persistStmt.setTimestamp(2, collectedTsSql);

			do {
				for(int srcCol = 1; srcCol <= rsNumCols; srcCol++) {
					if ( srcCol != sqlCol ) {
						int colType = rsMetaData.getColumnType(srcCol);
						// A timestamp column is stored as a long: epoch milliseconds plus
						// tzCorrectionMs. A null timestamp stays null.
						if ( colType != Types.TIMESTAMP ){
							persistStmt.setObject(srcCol+2, rs.getObject(srcCol));
						} else {
							Timestamp monTsSql = rs.getTimestamp(srcCol);
							if ( monTsSql != null ) {
								persistStmt.setLong(srcCol+2,  tzCorrectionMs + new Long(monTsSql.getTime()));
							} else {
								persistStmt.setObject(srcCol+2, null);
							}
						}
					} else {
					    // Normalise, hash and insert sql text.
						String sqlTextRaw = rs.getString(srcCol);
					    String sqlText;
						
					    if (normalizeSql) {
							sqlText = _sqlHelper.getNormalizedSQL(sqlTextRaw);
						}else {
							sqlText = sqlTextRaw;
						}
					    
					    try{
							long sqlHashId = _sqlHelper.insertSQLToRepository(sqlText);
							persistStmt.setLong(srcCol+2, sqlHashId);
						}catch(Exception exc){
							if ( exc instanceof InterruptedException )
								throw (InterruptedException) exc;
							else {
								_log.logError(_class + _method + _dbconnId +" caught exception:", exc);
								persistStmt.setNull(srcCol+2, Types.BIGINT);
							}
						}
					}
				}
						
				// A failed insert is rethrown as RtmonException, which stops the copy of the
				// remaining rows.
				try {
					persistStmt.executeUpdate(); 
				} catch (SQLException exc) {
					String errorMsg = _class + _method + "SQLException occurred executing repo insert." 
					    + " SQL text: " + persistSql;
					_log.logError(errorMsg, exc);
					throw new RtmonException(errorMsg, exc); 
				}
			} while ( rs.next() );
			
			persistStmt.close();			
		}
		return;
	}
	

	/**
	 * Prune any excess locking data from the repository tables.
	 * 
	 * @throws java.sql.SQLException
	 * @throws RtmonException 
	 */
	private void repoPruneEvmonLocking()
		throws RtmonException, SQLException {
		// First deletes rows older than the retention cutoff from every repository table, then, if
		// a maximum event count is configured, trims the oldest excess events by xmlid. Only rows
		// for this connection's dbconn_int are touched.
		String _method = "repoPruneEvmonLocking: ";
		if ( _log.logTraceIsActive() ) { _log.logTrace(_class + _method); }
		
		int              events       = 0;
		// Prepared statements for multi-table delete below
		PreparedStatement[] prepDelete = new PreparedStatement[REPO_TABLE_NAMES.length];

		// Get repository database connection. Make sure to release below.
		Connection connRepo = _repoDbconn.getConnRepo();
		try {
			long jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
			long nowMs         = System.currentTimeMillis();
			// With a retention of 86400000 ms, rows collected more than a day before now are
			// removed.
			Timestamp pruningHorizonSqlTs  = new Timestamp(nowMs - jvmTzOffsetMs - _monDbconn._rtmonConfig._evmonLockingRetentionMs);
			
			// Delete any data older than retention period.
			for ( String table : REPO_TABLE_NAMES) {
				String deleteOldSql = "delete from ibm_rtmon_evmon." + table + " where dbconn_int = ? and collected < ?";
				PreparedStatement prepStmt;
				try {
					prepStmt = connRepo.prepareStatement(deleteOldSql);
					prepStmt.setInt(1, _dbconnInt);
					prepStmt.setTimestamp(2, pruningHorizonSqlTs);
					prepStmt.executeUpdate();
				}
				catch (SQLException exc) {
					String errorMsg = _class + _method 
					+"SQLException occurred executing pruning delete old query with, collected > " + pruningHorizonSqlTs +". "
							+ "SQL text: " + deleteOldSql;
							_log.logError(errorMsg, exc);
							throw new RtmonException(errorMsg, exc);
				}
				prepStmt.close();
			}
	
			// Count events and delete excess older than oldest permitted.
			long eventsMax = _monDbconn._rtmonConfig._evmonLockingMaxEvents;
			// A maximum of zero or less disables the count-based trim.
			if ( eventsMax > 0 ) {
				PreparedStatement prepStmt = connRepo.prepareStatement("select count(1) from ibm_rtmon_evmon.lock_event where dbconn_int = ?");
				prepStmt.setInt(1, _dbconnInt);
				ResultSet rs = prepStmt.executeQuery();
				if ( rs.next() ) {
					events = rs.getInt(1);
				}
				rs.close();
				prepStmt.close();
				// For example, 120 stored events with a maximum of 100 gives 20, so the 20
				// earliest-collected xmlids are read and deleted.
				long eventsToDelete = events - eventsMax;
	
				if ( eventsToDelete > 0 ) {
					// The count is a long computed here and concatenated into the fetch first
					// clause.
					prepStmt = connRepo.prepareStatement("select xmlid from ibm_rtmon_evmon.lock_event where dbconn_int = ? order by collected asc fetch first " + eventsToDelete + " rows only");
					prepStmt.setInt(1, _dbconnInt);
					rs = prepStmt.executeQuery();
	
					// One delete statement per table, each prepared once with the connection int
					// bound, so an event's rows go from all three tables using the same xmlid.
					for(int idx = 0; idx < REPO_TABLE_NAMES.length; idx++) {
						prepDelete[idx] = connRepo.prepareStatement("delete from ibm_rtmon_evmon." + REPO_TABLE_NAMES[idx] + " where dbconn_int = ? and xmlid = ?");
						prepDelete[idx].setInt(1, _dbconnInt);
					}
					
					// The counter also bounds the loop in case the select returns more rows than
					// requested.
					while ( eventsToDelete > 0 && rs.next() ) {
						eventsToDelete--;
						String xmlid = rs.getString(1);
						for(int idx = 0; idx < REPO_TABLE_NAMES.length; idx++) {
							prepDelete[idx].setString(2, xmlid);
							prepDelete[idx].executeUpdate();
						}
					}
					
					rs.close();
					prepStmt.close();
					for(int idx = 0; idx < REPO_TABLE_NAMES.length; idx++) {
						prepDelete[idx].close();
					}
				}
			}
		} finally {
			connRepo.close();
		}			
		return;
	}

}
