package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Engine that keeps the monitored connections, their collected data and the single repository
 * connection. Settings passed to the All methods are applied to current connections and kept in
 * _rtmonConfig for later ones.
 */
public class RtmonEngine implements IRtmonEngine {

	// a place to stash monitoring data
	private final HashMap<String,MonDataDbconn> _monData = new HashMap<String,MonDataDbconn>(16,(float) 2.0);
		
	// all dbconn ids active to be monitoring
	private final HashSet<String>       _monConnIdsAll = new HashSet<String>(16,(float) 2.0);
	// active DB's, those being actively monitored
	private final HashMap<String,MonConnLuwAbstract> _monDbconns = new HashMap<String,MonConnLuwAbstract>(16,(float) 2.0);

	// a utility to provide trace and logging services	
	IRtmonLog                            _log;

	/**
	 * Every read or write of _repoDbconn should hold this lock.
	 */
	private final Object                 _repoDbconnMutex = new Object(); // lock for touching the repo connection
	private       RepoDbconnAbstract     _repoDbconn = null; // only one repository database

	QueryVault                           _queryVault;	

	/**
	 * Defaults recorded by the All setters for connections added later.
	 */
	final RtmonConfig                    _rtmonConfig  = new RtmonConfig();

	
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
			throw new RtmonException(errorMsg, exc);
		}			
		
		// attempt to change state if necessary
		if ( evmonExists && ( newState != currState ) && ( stmt != null ) ) {
			// evmonName is put into the statement text as is, so it must already be a valid event
			// monitor name.
			String evmonSetSql = "set event monitor "+ evmonName +" state "+ newState;
			try {
				Statement setStmt = connMon.createStatement();
				setStmt.executeUpdate(evmonSetSql);
				setStmt.close();
			} catch (SQLException exc) {
				String errorMsg = "RtmonEngine::"+ _method + dbconnId +": SQLException occurred setting evmon state."+ " SQL text: "+ evmonSetSql;
				_log.logError(errorMsg, exc);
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

}
