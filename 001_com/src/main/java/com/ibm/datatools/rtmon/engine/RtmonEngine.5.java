package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The engine keeps all monitored connection ids, the Jmon connections, the repo DB connection, the
 * query vault and the engine-wide config. It serves monitoring data from the per-dbconn cache or
 * from a foreground refresh.
 */
public class RtmonEngine implements IRtmonEngine {
	/**
	 * Key under which the dbconn metadata is returned with the mon data.
	 */
	public static String DBCONN_METADATA_ID = "rtmonDbconn";

	/**
	 * All connection ids across connection kinds, used to refuse duplicates; guarded by its own
	 * monitor.
	 */
	private final HashSet<String> _monConnIdsAll = new HashSet<String>(16, 2.0F);
	/**
	 * Jmon connections by id; access is synchronized on the map itself.
	 */
	private final HashMap<String, MonConnJmon> _jmonConns = new HashMap<String, MonConnJmon>(16, 2.0F);
	IRtmonLog _log;
	private final Object _repoDbconnMutex = new Object();
	private RepoDbconnAbstract _repoDbconn = null;
	QueryVault _queryVault;
	final RtmonConfig _rtmonConfig = new RtmonConfig();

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
			String sqlTextRaw = (String) data[0][0];
			return chopSql(sqlTextRaw, sqlSize);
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

}
