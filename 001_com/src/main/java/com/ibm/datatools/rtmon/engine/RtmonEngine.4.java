package com.ibm.datatools.rtmon.engine;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class RtmonEngine implements IRtmonEngine {

	/*
	 * Master data structure for monitor data -- one element per database connection
	 */
	private final HashMap<String, MonDataDbconn> _monData = new HashMap<String, MonDataDbconn>(16, 2.0f);
	/**
	 * Used for trace output by every method here, so it must be set before any call.
	 */
	IRtmonLog _log;

	/*
	 * Optional repo object for the persistent repository -- access guarded by _repoDbconnMutex
	 */
	private final Object _repoDbconnMutex = new Object();

	/**
	 * Null when there is no persistent repository; readers in getHistSeriesFiltered take it under
	 * _repoDbconnMutex.
	 */
	private RepoDbconnAbstract _repoDbconn = null;
	QueryVault _queryVault;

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
		boolean rc = monDbconn.getEvmonLockingActive();
		return rc;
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
}
