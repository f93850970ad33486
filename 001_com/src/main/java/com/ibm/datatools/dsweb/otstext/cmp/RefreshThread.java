package com.ibm.datatools.dsweb.otstext.cmp;

import com.ibm.datatools.dsweb.otstext.gui.CSVFileHelper;
import com.ibm.datatools.dsweb.otstext.gui.TxtConn;
import com.ibm.datatools.dsweb.otstext.gui.TxtMain;
import com.ibm.datatools.dsweb.otstext.gui.TxtRootWin;
import com.ibm.datatools.rtmon.engine.MonConnMetadata;
import com.ibm.datatools.rtmon.engine.QueryResult;
import com.ibm.datatools.rtmon.engine.RtmonEngine;
import com.ibm.datatools.rtmon.engine.RtmonException;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
  * Thread for refresh activities
  * Note queries can be added at run time (use caution)
  */
public class RefreshThread implements Runnable  {
	
	private RtmonEngine _rtEngine;
	private HashMap<String, QueryResult> _monData = null;
	public HashMap<String, QueryResult> getMonData() {
		return _monData;
	}

    private boolean _active = false;
    private Long _dbActTime;
    /** Last refresh time */
    protected Long _dbQueryRefreshTime;
    
	/**
	 * Static, so one lock serializes refreshes across every RefreshThread instance, and count-list
	 * swaps and the member pick's new queries never interleave with a refresh in progress.
	 */
	public static Object _refreshMutex = new Object();
	
	/** For timers */
	private long _lastRefreshTime;
	
	/**
	 * Refuses activation while TxtConn.active is false. Activating runs one refresh right away on
	 * the caller's thread; if it fails, the program shuts down and ACTIVATED is not logged.
	 */
	public void setActive(boolean value) {
		// Can only activate if DB connection is active
		if (!TxtConn.active && value) 
			return;
		
		_active = value;
		if (_active) {
			try {
				synchronized(_refreshMutex) {
					refresh();
				}
			} catch (Exception exc) {
				TxtMain.logOrPrintStack(exc);
				TxtRootWin.shutdownFatal("Unhandled exception in refresh " 
						+ _threadName + ": " + exc.getMessage());
				return;
			}
			
			TxtMain.logMsg("RefreshThread " + _threadName + " ACTIVATED");
		} else {
			TxtMain.logMsg("RefreshThread " + _threadName + " deactivated");
		}
	}
	
	public boolean isActive() {
		return _active;
	}
	
	/** The last refresh time */
	public long getLastRefreshTime() {
		return _lastRefreshTime;
	}
	
	/** Time in ms before next refresh */
	public long msTillNextRefresh() {
		return _nextRefreshTime - System.currentTimeMillis();
	}
	
	private long _nextRefreshTime;
	
	/** @return the engine */
	public RtmonEngine getRtmonEngine() {
		return _rtEngine;
	}

	public String getThreadName() { return _threadName; }
	private long _startTime;
	private long _workTime;
	public long getWorkTime() {
		return _workTime;
	}
	
	/** If true negative delta values are not repaired 
	 * Only affects behavior when deltas are shown
	 */
	private boolean _ignoreDelta = false;
	public void setIgnoreDelta(boolean ignoreDelta) {
		_ignoreDelta = ignoreDelta;
	}
	
	/** When initially calling wakeUp we might catch the thread in working
	 * state as opposed to sleeping thus we set this to true after Thread.sleep 
	 * has returned to avoid missing a wakeup */
	private boolean _isAwake = false;
	
	/** Interrupts the sleeping thread so it refreshes now */
	public void wakeUp() {
		// Only a sleeping thread is interrupted. Repeated calls before the thread sleeps again do
		// nothing.
		if (!_isAwake) {
			_isAwake = true;
			runner.interrupt();
		}
	}
	
	/** Use this to change the count query IDs */
	public void setCountQueryIDs(String[] countQueryIDs) {
		synchronized(_refreshMutex) {
			_countQueryIDs = countQueryIDs;
		}
	}

	/**
	 * Main loop
	 */
	public void run() { 
		while (true) {
			// Checked once per cycle, so the thread exits within one sleep period after the
			// connection drops.
			if (!TxtConn.active) {
				TxtMain.logMsg("Exit thread " + _threadName);
				return;
			}
			
			if (_active) {
				_startTime = System.currentTimeMillis();
				try {
					synchronized(_refreshMutex) {
						refresh();
					}
					
				} catch (Exception exc) {
					TxtMain.logOrPrintStack(exc);
					TxtRootWin.shutdownFatal("Unhandled exception in refresh " 
							+ _threadName + ": " + exc.getMessage());
					return;
				}
				_workTime = System.currentTimeMillis() - _startTime;
				
				// Adaptive backoff, e.g. refreshMs 2000 with workTime 2500 gives (2001 * 1.5) =
				// 3001 ms. A collection interval of 3001 or less then becomes (3001 / 1000 + 1) *
				// 1000 = 4000 ms.
				if (_workTime > TxtMain.getRefreshMs()) {
					TxtMain.logMsg("Refresh " + _threadName + ": " + _workTime + " ms");
					TxtMain.logMsg("Cur refresh rate: " + TxtMain.getRefreshMs() + " ms");
					TxtMain.setRefreshMs((int)((TxtMain.getRefreshMs()+1) * 1.5), true);
					// Also bump collection time to next neareest second
					if (TxtMain.getCollectionIntervalMs() <= TxtMain.getRefreshMs()) {
						TxtMain.setCollectionIntervalMs(((TxtMain.getRefreshMs() / 1000) + 1) * 1000);
					}
				} else if (TxtMain.getDebugRefreshTime()) {
					TxtMain.logMsg("Refresh " + _threadName + ": " + _workTime + " ms");
				}
			} 
			// Sleep fills the rest of the period, e.g. 2000 - 300 = 1700 ms, with a 1 ms floor.
			// While inactive, the last active cycle's workTime is still subtracted.
			long sleepTime = TxtMain.getRefreshMs() - _workTime;
			if (sleepTime < 1) sleepTime = 1;
			_lastRefreshTime = System.currentTimeMillis(); 
			_nextRefreshTime = _lastRefreshTime + sleepTime;
			try {
				// Cleared before sleeping so a wakeUp arriving during the sleep interrupts it.
				_isAwake = false;
				Thread.sleep(sleepTime);
				_isAwake = true;
			} catch (InterruptedException ie) {
				// Do nothing
				_isAwake = true;
			}
		}
	}
	
	/** Fake empty result sets for queries not in result set */
	private void fakeEmptyResults(HashMap<String, QueryResult> monData, String[] queryIDs) {
		for (String qId : queryIDs) {
			if (monData.get(qId) == null) {
				// Zero-row placeholder with timestamp 0, so every requested ID has an entry even
				// when the engine returned nothing for it.
				QueryResult emptyQr = new QueryResult(0L, null);
				emptyQr.setData(new Object[0][]);
				monData.put(qId, emptyQr);
			}
		}			
	}
	
	private void fakeEmptyResults(HashMap<String, QueryResult> monData, String queryID) {
		if (monData.get(queryID) == null) {
			QueryResult emptyQr = new QueryResult(0L, null);
			emptyQr.setData(new Object[0][]);
			monData.put(queryID, emptyQr);
		}			
	}
	
	/** Refreshes only while the thread is active */
	private void refresh() {
		if (!_active) return;
		onDemandRefresh();
	}

	/** 
	 * Refresh data from Db2 for few items 
	 */
	public void onDemandRefresh() {
		boolean showDeltas = TxtRootWin.getShowDeltas();
		
		try {
			// For pods (performance monitoring objects)
			HashMap<String, String[]> podQueryIdParms = _podQueryIdParms;
			if (podQueryIdParms != null) {
				// In pod mode, results merge into _monData across refreshes, so entries from
				// earlier pod queries stay until overwritten.
				Set<String> podQueryIds = podQueryIdParms.keySet();
				Iterator<String> ite = podQueryIds.iterator();
				while (ite.hasNext()) {
					String podCountQueryId =  ite.next();
					String[] params = podQueryIdParms.get(podCountQueryId);
					HashMap<String, QueryResult> queryResult = _rtEngine.getDemandDataPrammedSingleDbAndQuery("dsmtopDbconn", podCountQueryId, params);
					if ( _monData == null ) {
						_monData = queryResult;
					} else {
						_monData.putAll(queryResult);
					}
					
					fakeEmptyResults(_monData, podCountQueryId);
				}
			} else {
				// Deltas win when they are shown or no count list exists; counts win otherwise.
				// Having neither list is fatal only when there is no always list either.
				if (_deltaQueryIDs != null && (showDeltas || _countQueryIDs == null)) {
					_monData = _rtEngine.getMonDataRefreshSingleDb("dsmtopDbconn", _deltaQueryIDs);
					fakeEmptyResults(_monData, _deltaQueryIDs);
				} else if (_countQueryIDs != null && (!showDeltas || _deltaQueryIDs == null)) {
					_monData = _rtEngine.getDemandDataSingleDb("dsmtopDbconn", _countQueryIDs);
					fakeEmptyResults(_monData, _countQueryIDs);
				} else if (_alwaysQueryIDs == null) {
					TxtMain.logOrPrintMsg("##### RefreshThread " + _threadName + " internal error: no query IDs provided");
					TxtRootWin.shutdownFatal("##### RefreshThread " + _threadName + " internal error: no query IDs provided");
					return;
				}
			}
			if (_monData != null) {
				// Every result map is expected to carry the connection-metadata entry; an
				// exception recorded there ends the program.
				QueryResult metaDataQr = _monData.get(RtmonEngine.DBCONN_METADATA_ID);
				MonConnMetadata metaData = metaDataQr.getDbconnMetadata();
				if (metaData.getExceptionCaught()) {
					TxtMain.logOrPrintMsg("##### RefreshThread.refresh " + _threadName + " detected exception");
					TxtMain.logOrPrintMsg("##### " + metaData.getExceptionMsg());
					TxtRootWin.shutdownFatal(metaData.getExceptionMsg());
					return;
				}
			}
			// Always queries are fetched separately in every mode, and they overwrite any same-ID
			// entries in _monData.
			if (_alwaysQueryIDs != null) {
				HashMap<String, QueryResult> monDataAlways = _rtEngine.getDemandDataSingleDb("dsmtopDbconn", _alwaysQueryIDs);
				fakeEmptyResults(monDataAlways, _alwaysQueryIDs);
				QueryResult metaDataQr = monDataAlways.get(RtmonEngine.DBCONN_METADATA_ID);
				MonConnMetadata metaData = metaDataQr.getDbconnMetadata();
				if (metaData.getExceptionCaught()) {
					TxtMain.logOrPrintMsg("##### RefreshThread.refresh A " + _threadName + " detected exception");
					TxtMain.logOrPrintMsg("##### " + metaData.getExceptionMsg());
					TxtRootWin.shutdownFatal(metaData.getExceptionMsg());
					return;
				}

				// Transfer always data to the other result set
				if (_monData == null) {
					_monData = new HashMap<String, QueryResult>();
				}
				for (String qID: _alwaysQueryIDs) {
					_monData.put(qID, monDataAlways.get(qID));
				}
			}
		
			CSVFileHelper csvFileHelper = TxtRootWin.getSingletonInstance().getCSVFileHelper();
			if (csvFileHelper != null) {
				//-- synchronized to avoid both refresh thread and user interface (monitor object tree) from writing to the same files at the same time.
				synchronized (TxtRootWin.getSingletonInstance()){
						csvFileHelper.initCVSHelper();
				}
			}
			
			QueryResult qrDBActTime = null;			
			
			// The first refresh uses the on-demand query; later refreshes use the monitoring
			// query. Row 0 holds activation time in column 0 and refresh time in column 1.
			if ( _dbActTime == null ){
				qrDBActTime = _rtEngine.getDemandDataSingleDb("dsmtopDbconn",
					new String[] {"odDbConnTime"}).get("odDbConnTime");
			} else {
				qrDBActTime = _rtEngine.getMonDataSingleDb("dsmtopDbconn",
					new String[] {"dbConnTime"}).get("dbConnTime");
			}
			
			if (qrDBActTime != null) {
				_dbActTime = (Long) qrDBActTime.getData()[0][0];
				_dbQueryRefreshTime = (Long) qrDBActTime.getData()[0][1];
			}
				
			if (_monData != null && !_monData.isEmpty()) {
				// Repair runs before listeners are notified, so they receive the corrected values.
				if (showDeltas && !_ignoreDelta) procNegativeDeltaValue();
			}
			
			notifyListeners(showDeltas);
			
			// Export and trace files are written after listeners have processed the new data.
			if (csvFileHelper != null) {
				synchronized (TxtRootWin.getSingletonInstance()){
					csvFileHelper.hydrateExportAndTraceFiles();
				}
			}
		} catch (RtmonException rtmExc) {
			// Every failure path ends in a fatal shutdown rather than a retry.
			TxtMain.logOrPrintMsg("##### RefreshThread.refresh: " + _threadName + " caught RtmonException:");
			TxtMain.logOrPrintStack(rtmExc);
			TxtRootWin.shutdownFatal(rtmExc.getMessage());
			return;
		} catch (SQLException sqlExc) {
			TxtMain.logOrPrintMsg("##### RefreshThread.refresh: " + _threadName + " caught SQLException:");
			TxtMain.logOrPrintStack(sqlExc);
			TxtRootWin.shutdownFatal(sqlExc.getMessage());
			return;
		} catch (InterruptedException intExc) { 
			TxtMain.logOrPrintMsg("##### RefreshThread.refresh: " + _threadName + " caught InterruptedException:");
			TxtMain.logOrPrintStack(intExc);
			TxtRootWin.shutdownFatal(intExc.getMessage());
			return;
		} catch (Exception unkownExc) {
			TxtMain.logOrPrintMsg("##### RefreshThread.refresh: " + _threadName + " caught unexepcted exception type:");
			TxtMain.logOrPrintStack(unkownExc);
			TxtRootWin.shutdownFatal(unkownExc.getMessage());
			return;
		}
	}
	
	/** registered listeners */
	private ArrayList<BaseCmp> _listeners = new ArrayList<BaseCmp>();
	private String _threadName;
	private String[] _alwaysQueryIDs;
	private String[] _deltaQueryIDs;
	private String[] _countQueryIDs;
	private String[] _synthQueryIDs;
	private Thread runner;
	private HashMap<String, String[]> _podQueryIdParms;
	
	public void registerListener(BaseCmp mbp) {
		_listeners.add(mbp);
	}
	
	/** Notify registered listeners that data has refreshed. 
	 */
	private void notifyListeners(boolean showDeltas) {
		try {
			Iterator<BaseCmp> iterModel = _listeners.iterator();
			while(iterModel.hasNext()) {
				BaseCmp model = iterModel.next();
				// A NullPointerException from any listener is caught outside the loop, so the
				// remaining listeners are skipped for this refresh.
				if ( _monData != null )
					model.setQueryResult(_monData, showDeltas);
			}
		}catch(NullPointerException e) {
			TxtMain.logOrPrintMsg("No data returned from the thread: " + _threadName);
		}
	}
	
	/** @return true if query ID provided is auto-refreshed by this thread */
	public boolean deltaQueryIdExists(String deltaQueryId) {
		// Checks only the delta and always lists, unlike countQueryIdExists.
		if ( _deltaQueryIDs != null ){
			for ( int i = 0; i < _deltaQueryIDs.length; i ++ ) {
				if ( deltaQueryId.equals(_deltaQueryIDs[i])) 
					return true;
			}
		}
		// Also exists if in the definitely always class
		if ( _alwaysQueryIDs != null ) {
			for ( int i = 0; i < _alwaysQueryIDs.length; i ++ ) {
				if ( deltaQueryId.equals(_alwaysQueryIDs[i])) 
					return true;
			}
			return false;
		}
		return false;
	}

	/** @return true if query ID provided is auto-refreshed by this thread */
	public boolean countQueryIdExists(String countQueryId) {
		// Covers the count, always and synth lists plus pod query keys.
		if ( _countQueryIDs != null ){
			for ( int i = 0; i < _countQueryIDs.length; i ++ ) {
				if ( countQueryId.equals(_countQueryIDs[i])) 
					return true;
			}
		} 
		// Also exists if in the definitely always class
		if ( _alwaysQueryIDs != null ) {
			for ( int i = 0; i < _alwaysQueryIDs.length; i ++ ) {
				if ( countQueryId.equals(_alwaysQueryIDs[i])) 
					return true;
			}
		}
		if (_synthQueryIDs != null) {
			for ( int i = 0; i < _synthQueryIDs.length; i ++ ) {
				if ( countQueryId.equals(_synthQueryIDs[i])) 
					return true;
			}
		}
		
		if ( _podQueryIdParms != null && _podQueryIdParms.get(countQueryId) != null ) {
			return true;
		}
		return false;
	}

	/** Make sure query IDs are not repeated among lists */
	private void checkDisjoint(String[] queryIDs, HashMap<String, Boolean> chkDisjoint){
		if ( queryIDs == null ) return;
		for (String qID : queryIDs) {
			// A duplicate is only logged with a stack dump; construction continues, and the first
			// list keeps the claim.
			if (chkDisjoint.get(qID) != null) {
				TxtMain.logOrPrintMsg("** *INTERNAL ERROR: Query ID found in multiple lists: " + qID);
				Thread.dumpStack();
			} else {
				chkDisjoint.put(qID, true);
			}
		}
	}

	/** This thread does not have a user control but rather performs refresh real time only */
	public RefreshThread(RtmonEngine rtEngine, 
			String threadName, 
			String[] alwaysQueryIDs, 
			String[] deltaQueryIDs, 
			String[] countQueryIDs) {
		this(rtEngine, threadName, alwaysQueryIDs, deltaQueryIDs, countQueryIDs, null);
	}
	
	public RefreshThread(RtmonEngine rtEngine, 
			String threadName, 
			String[] alwaysQueryIDs, 
			String[] deltaQueryIDs, 
			String[] countQueryIDs,
			String[] synthQueryIDs) {
		_rtEngine = rtEngine;
		_threadName = threadName;
		_alwaysQueryIDs = alwaysQueryIDs; 
		_deltaQueryIDs = deltaQueryIDs; 
		_countQueryIDs = countQueryIDs; 
		_synthQueryIDs = synthQueryIDs;
		HashMap<String, Boolean> chkDisjoint = new HashMap<String, Boolean>();
		
		checkDisjoint(_alwaysQueryIDs, chkDisjoint);
		checkDisjoint(_deltaQueryIDs, chkDisjoint);
		checkDisjoint(_countQueryIDs, chkDisjoint);
		checkDisjoint(_synthQueryIDs, chkDisjoint);
		
		// The thread starts inactive and only sleeps and loops until setActive(true).
		runner = new Thread(this);
		runner.setName(_threadName);
		runner.start();
	}

	/**
	 * Constructor for pods
	 * 
	 * @param rtEngine
	 * @param threadName
	 * @param podQueryIdParms	Query IDs/Params Map
	 * @param synthQueryIDs 	Fake queries
	 */
	public RefreshThread(RtmonEngine rtEngine,
			String threadName, 
			HashMap<String, String[]> podQueryIdParms, 
			String[] synthQueryIDs ) 
	{
		_rtEngine = rtEngine;
		_threadName = threadName;
		_podQueryIdParms = podQueryIdParms;
		_synthQueryIDs = synthQueryIDs;
		
		// No disjointness check here, since pod IDs live in a map.
		runner = new Thread(this);
		runner.setName(_threadName);
		runner.start();
	}
	
	/**
	 * Replaces the pod query IDs and their params
	 * @param podQueryIdParms
	 */
	public synchronized void setPodQueryIdParms(HashMap<String, String[]> podQueryIdParms) {
		// Locks this instance, not _refreshMutex, so it does not wait for a refresh in progress.
		_podQueryIdParms = podQueryIdParms;
	}

	/**
	 * Params of a pod query
	 */
	public synchronized String[] getParams(String queryId) { 
		
		// The pod map must already be set by the pod constructor or setPodQueryIdParms.
		return _podQueryIdParms.get(queryId);
	}
	
	public Long getDBActivationTime() {
	
		return _dbActTime;
	}

	/** Repair grid values that are showing negative values due to Db2 internals sometimes */
	private void procNegativeDeltaValue() {
		
		Set<String> queryIds = _monData.keySet();
		Iterator<String> ite = queryIds.iterator();
		while(ite.hasNext()) {
			String queryId = ite.next();
			QueryResult queryResult =  _monData.get(queryId);
			procNegativeDeltaValue(queryId, queryResult);
		}
	}
	
	/** Query ID is not really needed at this level of abstraction */
	protected void procNegativeDeltaValue(String queryId, QueryResult queryResult) {
		if ( queryResult == null) return;
		Object[][] data = queryResult.getData();
		if (data == null || data.length == 0) return;
		String colRols[] = queryResult.getColRoleAbbrs();
		Long queryTime = queryResult.getTimestamp();

		for ( int valRow = 0; valRow < data.length; valRow ++ ) {
			for ( int valCol = 0; valCol < data[valRow].length; valCol++ ) {
				// colRols needs one entry per data column; role "D" marks delta columns.
				if ( colRols[valCol].equals("D")) {
					Object value = data[valRow][valCol];
					if ( value instanceof Double ){
						if ( ((Double) value) < 0 ) {
							// A negative delta is treated as a counter reset, so its magnitude is
							// spread over the time since activation.
							long deltaTimeMs = queryTime - _dbActTime; // We could artificially show huge delta 
																						// if the operation is a reset as opposed to a refresh
							if ( deltaTimeMs <= 0 ) {
								// First time refresh, delta makes no sense, start from zero
								deltaTimeMs = _dbQueryRefreshTime - _dbActTime;  // The time of first refresh minus time of connection
								// Floor of 1 ms prevents division by zero or a sign flip.
								deltaTimeMs = deltaTimeMs <= 0 ? 1 : deltaTimeMs; // Corner case
							}
							// Gives a per-hour rate, e.g. -500 over 1,800,000 ms gives 500 * 3.6e6
							// / 1.8e6 = 1000 per hour. This relies on _dbActTime set earlier in
							// the same refresh.
							data[valRow][valCol] = - ( (Double) value ) * 3.6E06 / deltaTimeMs; // need per hour for display
						} else if ( ((Double) value) == -0.0) {
							data[valRow][valCol] = 0.0;
						}
					}
				}
			}
		}
	}
	

}
