package com.ibm.datatools.rtmon.engine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 ****************************************************************************************
 * <p><b>RtmonEngine implements server-side processing for Db2 MON data collection, analysis, 
 * and formatting. It provides a  high level API for data collection and formatting.
 * 
 * @see IRtmonEngine
 ****************************************************************************************
 */

public class RtmonEngine implements IRtmonEngine {
	
	/**
	 * Reserved key in the per-database result maps that holds connection metadata; any query ID
	 * equal to it is never emitted as a query entry.
	 */
	public static String DBCONN_METADATA_ID="rtmonDbconn";
	
	/**
	 * The load factor of 2 lets each map hold 32 entries (16 x 2) before it first resizes, trading
	 * longer bucket chains for fewer rehashes.
	 */
	private final HashMap<String, ArrayList<Baseline>> _baselines = new HashMap<String, ArrayList<Baseline>>(16, 2);
	private final HashMap<String, MonConnJmon>         _jmonConns = new HashMap<String, MonConnJmon>        (16, 2);
	IRtmonLog                   _log;
	private final HashMap<String, ArrayList<RtmonNotify>> _monSubscribers = new HashMap<String, ArrayList<RtmonNotify>>(16, 2);
	private boolean             _jdbcDriverLoaded = false;
	QueryVault                  _queryVault;
	final RtmonConfig           _rtmonConfig = new RtmonConfig();
	 // Formula for Java Version, used for post-delta columns
	private JavaVersionFormulaAbstract _javaVersionFormula = null;
	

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
		
		json.append(new StringBuilder("\n\n\"").append(DBCONN_METADATA_ID).append("\":{").toString());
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
}
