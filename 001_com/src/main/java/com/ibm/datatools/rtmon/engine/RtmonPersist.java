package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class contains all routines which interoperate with the persistence repo DB.  This includes:
 * 
 * 		1) a repository pruning thread
 * 		2) user and automatic baseline persistence and retrieval
 *
 */
public class RtmonPersist extends Thread {

	private static final String _class = "RtmonPersist::";
	private static final String _thread = "repository pruning thread ";
	
	private static final long PRUNING_CYCLE_TIME_MS = RtmonConfig.ONE_HOUR_MS;		// wake up every hour to prune
	private static final int REPO_MAX_RESULT_ROWS = 1000;			// max number of rows restored for a query result from repo data
	private static final int RTMON_BASELINE_COLS_PER_WEEK = 6;		// 5 aggregate metrics plus 1 for week_ts
	private static final int RTMON_BASELINE_META_COLS = 4;			// 4 for dbconn_int, col_int, subset_int, baseline_int 
	private static final int RTMON_BASELINE_WEEKS = 5;				// number of weeks in the baseline (each week has RTMON_BASELINE_COLS_PER_WEEK columns)
	private static final int RTMON_DATA_META_COLS = 2;				// 2 for dbconn_int, collected
	
	private IRtmonLog				_log;
	private RepoDbconnAbstract		_repoDbconn;
	private RtmonEngine				_rtmonEngine;
	RtmonPersistMap					_rtmonPersistMap;
		
	private volatile boolean		_shutdown = false;				// used to allow the pruning thread to shut itself down		
	
	RtmonPersist(RepoDbconnAbstract repoDbconn) throws RtmonException, SQLException {
		
		_repoDbconn = repoDbconn;
		_rtmonEngine = repoDbconn.getRtmonEngine();
		_log = _rtmonEngine.getLogger();
		_rtmonPersistMap = RtmonPersistMap.getInstance(_repoDbconn, _log);
	}

	/**
	 * Takes a ResultSet which contains the results of an automatic baselines data query (from a
	 * single MON query) and rolls up the 5 weeks worth of moments (at dbconn/col/col subset
	 * granularity) into the aggregation metrics average, max, min, num and sum-squared-deviation.
	 * If there are too few data points, all metrics are set to -1.
	 * 
	 * @param rs							ResultSet result of issuing query to retrieve the 5 weeks worth of moments
	 * 										at dbconn/col/col subset granularity
	 * @param queryId						Query ID, string format
	 * @param baselineTs					Baselining period end time (msec), all 5 weeks are ending at this time			
	 * @param baselineData					Where to store the results
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void autoBaselineRsToBaselineData(ResultSet rs, String queryId, long baselineTs,
			HashMap<String, HashMap<String, BaselineResult>> baselineData) 
					throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "autoBaselineRsToBaselineData: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		long baselineOldestTs = baselineTs - (RTMON_BASELINE_WEEKS * 7 * 24 * 60 * 60 * 1000l);
		
		BaselineResult baselineResult = null;
		int dbconnIntPrior = -1;
		double[] moments = new double[BaselineDataCol.NUM_MOMENTS];
		
		int minDataPoints;
		if (_rtmonEngine._rtmonConfig._rtmonAutoBaselineTest == false) {
			minDataPoints = 30;
		} else {
			minDataPoints = 1;
		}
			
		while (rs.next()) {  // by dbconn, cols and col subset
			
			// set up for new dbconn (if new)
			int dbconnInt = rs.getInt(1);
			if (dbconnInt != dbconnIntPrior) {
				dbconnIntPrior = dbconnInt;
				String dbconnId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_DBCONN, dbconnInt);
				HashMap<String, BaselineResult> baselineDataDbconn = baselineData.get(dbconnId);
				baselineResult = new BaselineResult();
				baselineDataDbconn.put(queryId, baselineResult);
			}
			
			// now in a column of the query
			int colInt = rs.getInt(2);
			String colId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_COL, colInt);
			HashMap<String, double[]> baselineResultCol = baselineResult._data.get(colId);
			if (baselineResultCol == null) {
				baselineResultCol = new HashMap<String, double[]>(16, 2.0f);
				baselineResult._data.put(colId, baselineResultCol);
			}
			int subsetInt = rs.getInt(3);
			String subsetId;
			if (subsetInt != 0) {
				subsetId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_SUBSET, subsetInt);
			} else {
				subsetId = "null";
			}
			double[] metrics = new double[BaselineMetric.values().length];
			baselineResultCol.put(subsetId, metrics);

			BaselineDataCol.clearMomentsArray(moments);
			for (int weekInt = 0; weekInt < RTMON_BASELINE_WEEKS; weekInt++) {
				int weekCol = RTMON_BASELINE_META_COLS + 1 + (RTMON_BASELINE_COLS_PER_WEEK * weekInt);
				long weekTs = rs.getLong(weekCol);
				if (weekTs >= baselineOldestTs) {
					double moment = rs.getDouble(++weekCol);	// num
					moments[BaselineDataCol.MOMENT_MO0] += moment;
					moment = rs.getDouble(++weekCol);	// sum
					moments[BaselineDataCol.MOMENT_MO1] += moment;
					moment = rs.getDouble(++weekCol);	// sumSqr
					moments[BaselineDataCol.MOMENT_MO2] += moment;
					moment = rs.getDouble(++weekCol);	// min
					if (moment < moments[BaselineDataCol.MOMENT_MIN]) moments[BaselineDataCol.MOMENT_MIN] = moment;
					moment = rs.getDouble(++weekCol);	// max
					if (moment > moments[BaselineDataCol.MOMENT_MAX]) moments[BaselineDataCol.MOMENT_MAX] = moment;
				}
			}
			if (moments[BaselineDataCol.MOMENT_MO0] >= minDataPoints) {
				metrics[BaselineMetric.AVG.ordinal()] = (moments[BaselineDataCol.MOMENT_MO0] > 0.0) ? moments[BaselineDataCol.MOMENT_MO1] / moments[BaselineDataCol.MOMENT_MO0] : 0.0;
				metrics[BaselineMetric.MAX.ordinal()] = moments[BaselineDataCol.MOMENT_MAX];
				metrics[BaselineMetric.MIN.ordinal()] = moments[BaselineDataCol.MOMENT_MIN];
				metrics[BaselineMetric.NUM.ordinal()] = moments[BaselineDataCol.MOMENT_MO0];
				metrics[BaselineMetric.SSD.ordinal()] = RtmonEngine.calcSsd(moments[BaselineDataCol.MOMENT_MO0], moments[BaselineDataCol.MOMENT_MO1], moments[BaselineDataCol.MOMENT_MO2]);
			} else {
				// not enough data, report unknowns for all aggregation metrics
				metrics[BaselineMetric.AVG.ordinal()] = -1.0;
				metrics[BaselineMetric.MAX.ordinal()] = -1.0;
				metrics[BaselineMetric.MIN.ordinal()] = -1.0;
				metrics[BaselineMetric.NUM.ordinal()] = -1.0;
				metrics[BaselineMetric.SSD.ordinal()] = -1.0;
			}
		}
	}

	/**
	 * Delete a User Baseline (all data elements plus the directory entry) given a baseline Id.
	 * 
	 * @param ubaseId					String-format ubase ID
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void deleteUserBaseline(String ubaseId) throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "deleteUserBaseline: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + ubaseId);
		
		Connection connRepo = null;
		PreparedStatement deleteDataStmt = null;
		String deleteDataSql = "delete from ibm_rtmon_baseline.rtmon_user_baseline_data where ubase_int = ?";
		PreparedStatement deleteDirStmt = null;
		String deleteDirSql = "delete from ibm_rtmon_baseline.rtmon_user_baseline_directory where ubase_int = ?";
		
		int ubaseInt = _rtmonPersistMap.getInt(RtmonPersistMapType.MT_UBASE, ubaseId);
		
		connRepo = _repoDbconn.getConnRepo();
		try {
			
			try {
				deleteDataStmt = connRepo.prepareStatement(deleteDataSql);
				deleteDataStmt.setInt(1, ubaseInt);
				deleteDataStmt.executeUpdate();
			} catch (SQLException exc) {
				String errorMsg = _class + _method + ubaseId + 
						"SQLException occurred deleting User Baseline data." + 
						" SQL text: " + deleteDataSql;
				_log.logError(errorMsg, exc);
				throw new RtmonException(errorMsg, exc);
			}
			
			try {
				deleteDirStmt = connRepo.prepareStatement(deleteDirSql);
				deleteDirStmt.setInt(1, ubaseInt);
				deleteDirStmt.executeUpdate();
			} catch (SQLException exc) {
				String errorMsg = _class + _method + ubaseId + 
						"SQLException occurred deleting User Baseline directory entry." + 
						" SQL text: " + deleteDirSql;
				_log.logError(errorMsg, exc);
				throw new RtmonException(errorMsg, exc);
			}
			
		} finally {
			if (deleteDataStmt != null) deleteDataStmt.close();
			if (deleteDirStmt != null) deleteDirStmt.close();
			connRepo.close();
		}
		
		_rtmonPersistMap.deleteString(RtmonPersistMapType.MT_UBASE, ubaseId);
		
		return;
	}
	
	/**
	 * Delete all repo records with a given common timestamp for a single dbconn and query.  The
	 * particular query being pruned is specified by setting it's repo data table as the table for
	 * the prepared statement.
	 * 
	 * @param deleteTsSql				Repo SQL table for the query being pruned, only used for exception reporting
	 * @param deleteTsStmt				JDBC prepared statement on the repo table for the particular query being pruned
	 * @param dbconnInt					Database connection ID (integer format)
	 * @param timestampMs				Common timestamp we want to delete (msec, UTC)
	 * @param jvmTzOffsetMs				JVM time zone offset, used to get times into UTC
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void deleteTimestamp(String deleteTsSql, PreparedStatement deleteTsStmt, int dbconnInt, long timestampMs, long jvmTzOffsetMs) 
			throws RtmonException, SQLException {
		
		final String _method = "deleteTimestamp: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);

		deleteTsStmt.setInt(1, dbconnInt);
		deleteTsStmt.setTimestamp(2, new Timestamp(timestampMs - jvmTzOffsetMs));
		try {
			deleteTsStmt.executeUpdate();
		} catch (SQLException exc) {
			String errorMsg = _class + _method + "SQLException occurred executing pruning delete query with dbconn_int = " + dbconnInt + 
					", collected = " + timestampMs +  ". SQL text: " + deleteTsSql; 
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg, exc);
		}
		
		return;
	}
	
	/**
	 * Construct a filter clause given an array of filters.  Each filter value is a parameter marker,
	 * the values are set with bindFilterValues.
	 * 
	 * @param filters					Array of filters
	 * @return
	 */
	private String filterClause(MonFilter[] filters) throws RtmonException {
		
		final String _method = "filterClause: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		if (filters == null) return "";
		
		StringBuilder filterClause = new StringBuilder(32 * filters.length);
		for (MonFilter filter : filters) {
			String colName = filter.getColName();
			if (!isPlainColName(colName)) {
				throw new RtmonException(_class + _method + "invalid filter column name '" + colName + "'");
			}
			MonFilterType colType = filter.getFilterType();
			switch (colType) {
			case NUMBER:
			case STRING:
				filterClause.append(" and " + colName + "=?");
				break;
			default:
				throw new RtmonException(_class + _method + "unknown filter column type " + colType);
			}
		}
		return filterClause.toString();
	}
	
	/**
	 * Set the filter values on the parameter markers produced by filterClause.
	 * 
	 * @param stmt						Prepared statement containing the filter clause
	 * @param firstIdx					JDBC index of the first filter parameter marker
	 * @param filters					Array of filters, may be null
	 */
	private void bindFilterValues(PreparedStatement stmt, int firstIdx, MonFilter[] filters) throws RtmonException, SQLException {
		
		if (filters == null) return;
		
		int idx = firstIdx;
		for (MonFilter filter : filters) {
			MonFilterType colType = filter.getFilterType();
			switch (colType) {
			case NUMBER:
				stmt.setObject(idx++, filter.getColValue());
				break;
			case STRING:
				stmt.setString(idx++, String.valueOf(filter.getColValue()));
				break;
			default:
				throw new RtmonException(_class + "bindFilterValues: unknown filter column type " + colType);
			}
		}
	}
	
	/**
	 * Check that a filter column name is an ordinary SQL identifier.
	 */
	private static boolean isPlainColName(String name) {
		
		if (name == null || name.isEmpty() || Character.isDigit(name.charAt(0))) return false;
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_' && c != '$' && c != '#' && c != '@') return false;
		}
		return true;
	}
	
	/**
	 * Determine if a given timestamp will be retained to best satisfy the next downsampling execution.  The
	 * drivers for this calculation are the current thinning resolution and the current timestamp index into
	 * the array of timestamps.
	 * 
	 * @param idealNextMs			Ideal (not necessarily actual) timestamp for the next downsampling point
	 * @param ts					Where we will begin searching for the actual next downsampling point
	 * @param timestampsMs			Array of timestamps for the dbconn/query which is being downsampled
	 * @return
	 */
	private int findNextKeeperTimestamp(long idealNextMs, int ts, ArrayList<Long> timestampsMs) {
		
		int closest = ts - 1;
		long distance = Math.abs(timestampsMs.get(ts - 1) - idealNextMs);
		for (int candidate = ts; candidate < timestampsMs.size(); candidate++) {
			long candidateDistance = Math.abs(timestampsMs.get(candidate) - idealNextMs);
			if (candidateDistance < distance) {
				closest = candidate;
				distance = candidateDistance;
			} else {
				break;
			}
		}
		return closest;
	}
	
	/**
	 * Returns a copy of all Automatic Baseline data for the requested queryIds, dbconnIds, where to-date is as
	 * near to now as possible.
	 * 
	 * @param dbconnIds		Array of database connection names, well-formed
	 * @param queryIds		Array of query names, well-formed
     *
	 * @return
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	public HashMap<String, HashMap<String, BaselineResult>> getAutoBaselines(String[] dbconnIds, String[] queryIds)
			throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "getAutoBaselines: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		// set wrapper levels of baselineResult hierarchy to initial size (enough for all dbconns, queries)
		HashMap<String, HashMap<String, BaselineResult>> baselineData = 
				new HashMap<String, HashMap<String, BaselineResult>>(dbconnIds.length, 2.0f);
		for (String dbconnId : dbconnIds) {
			HashMap<String, BaselineResult> dbconnData = new HashMap<String, BaselineResult>(queryIds.length, 2.0f);
			baselineData.put(dbconnId, dbconnData);
		}
		
		// first convert the dbconn string IDs into integers
		ArrayList<Integer> dbconnInts = mapStringToIntIds(RtmonPersistMapType.MT_DBCONN, dbconnIds);
		if (dbconnInts.size() != 0) {
	
			long nowMs = System.currentTimeMillis();
			long baselineTs = Baseline.getBaselineTimestamp(nowMs, _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest);
			int baselineInt = Baseline.getBaselineInt(nowMs, _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest);
			
			Connection connRepo = _repoDbconn.getConnRepo();
			try {
				
				// now run a bunch of queries, one per monitor query ID
				for (String queryId : queryIds) {
					
					StringBuilder retrieveBld = new StringBuilder("select * from ibm_rtmon_baseline.\"" + queryId +
							"\" where dbconn_int in (");
					for (int idx = 0; idx < dbconnInts.size(); idx++) {
						if (idx != 0) retrieveBld.append(",");
						retrieveBld.append(dbconnInts.get(idx));
					}
					retrieveBld.append(") and baseline_int = ?");
					retrieveBld.append(" order by dbconn_int");
					
					// retrieve the requested table for each query
					PreparedStatement retrieveStmt;
					String retrieveSql = retrieveBld.toString();
					if (_log.logTraceIsActive()) _log.logTrace(_class + _method + "retrieveSql = '" + retrieveSql + "'");
					ResultSet rs;
					try {
						retrieveStmt = connRepo.prepareStatement(retrieveSql);
						retrieveStmt.setInt(1, baselineInt);
						rs = retrieveStmt.executeQuery();
					} catch (SQLException exc) {
						String errorMsg = _class + _method + queryId + 
								" SQLException occurred executing repo retrieval. SQL text: " + retrieveSql;
						_log.logError(errorMsg, exc);
						throw new RtmonException(errorMsg, exc);
					}
			
					// process the result set associated with this query
					autoBaselineRsToBaselineData(rs, queryId, baselineTs, baselineData);
					rs.close();
					retrieveStmt.close();
				}
			} finally {
				connRepo.close();
			}
		}
		
		return baselineData;
	}
	
	/**
	 * Grab MON data from the repository between given timestamps (msec).  If the two are equal, get
	 * exactly one collection worth of data.  One or both of these parameters can be set to -1 to 
	 * disregard the timestamp entirely; a start time of 0 returns no data.  The optional filters
	 * are appended to the where clause.
	 *
	 * <p>The retrieved data (keyed by dbconn Id) is appended/stored into the supplied map, which
	 * may be pre-existing.  A new map is created if null is supplied.</p>
	 * 
	 * @param dbconnIds					String, dbconn Ids array
	 * @param queryId					String, query ID
	 * @param startMs					Timestamp (msec), may be -1
     * @param stopMs					Timestamp (msec), may be -1
     * @param filters					Optional filters for filtering out irrelevant rows of the repo table
     * @param monData					Where to put it all, may be pre-existing
     * @return
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	HashMap<String, MonDataDbconn> getRepoData(String[] dbconnIds, String queryId, long startMs, long stopMs, MonFilter[] filters, 
			HashMap<String, MonDataDbconn> monData) throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "getRepoData: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + queryId);
		
		StringBuilder tracePrams = new StringBuilder(64);

		// resolve the query ID, it must be a known query
		String queryIdExists = _rtmonEngine._queryVault.getMonQueryIdExists(queryId);
		if (queryIdExists == null) {
			throw new RtmonException(_class + _method + "undefined background queryId '" + queryId + "'");
		}
		queryId = queryIdExists;
		
		if (monData == null) monData = new HashMap<String, MonDataDbconn>(16, 2.0f);
		
		// no start time ==> nothing to return
		if (startMs == 0l) return monData;
		
		// stop time of 0 ==> no upper bound
		if (stopMs == 0l) stopMs = -1l;
		
		// first convert the dbconn string IDs into integers, unsupplied
		// or unknown dbconnIds are silently removed from the retrieval criteria
		ArrayList<Integer> dbconnInts = mapStringToIntIds(RtmonPersistMapType.MT_DBCONN, dbconnIds);
		if (dbconnInts.size() != 0) {
			
			long jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();
			
			StringBuilder retrieveBld = new StringBuilder("select * from ibm_rtmon_data.\"" + queryId +
					"\" where dbconn_int in (");
			for (int idx = 0; idx < dbconnInts.size(); idx++) {
				if (idx != 0) retrieveBld.append(",");
				retrieveBld.append(dbconnInts.get(idx));
			}
			retrieveBld.append(")");

			if (startMs != -1l) retrieveBld.append(" and collected >= ?");
			if (stopMs != -1l) retrieveBld.append(" and collected <= ?");

			// append the filter clause
			retrieveBld.append(filterClause(filters));
			
			retrieveBld.append(" order by dbconn_int, collected");
			
			PreparedStatement retrieveStmt;
			String retrieveSql = retrieveBld.toString();
			
			// now get one or more collections worth of MON data and file them away into the monData structure
			Connection connRepo = _repoDbconn.getConnRepo();
			try {
				retrieveStmt = connRepo.prepareStatement(retrieveSql);
				
				if (startMs != -1l) {
					retrieveStmt.setTimestamp(1, new Timestamp(startMs - jvmTzOffsetMs));
					tracePrams.append(", startmMs = " + startMs);
				}
				if (stopMs != -1l) {
					if (startMs != -1l) {
						retrieveStmt.setTimestamp(2, new Timestamp(stopMs - jvmTzOffsetMs));
					} else {
						retrieveStmt.setTimestamp(1, new Timestamp(stopMs - jvmTzOffsetMs));
					}
					tracePrams.append(", stopMs = " + stopMs);
				}
				int filterPramIdx = 1 + ((startMs != -1l) ? 1 : 0) + ((stopMs != -1l) ? 1 : 0);
				bindFilterValues(retrieveStmt, filterPramIdx, filters);
				if (_log.logTraceIsActive()) _log.logTrace(_class + _method + "retrieveSql = '" + retrieveSql + "'" + tracePrams);

				ResultSet rs;
				try {
					rs = retrieveStmt.executeQuery();
				} catch (SQLException exc) {
					String errorMsg = _class + _method + queryId + 
							" SQLException occurred executing repo retrieval. SQL text: " + retrieveBld;
					_log.logError(errorMsg, exc);
					throw new RtmonException(errorMsg, exc);
				}
		
				// convert rs to the monData structure
				rsToMonData(rs, queryId, jvmTzOffsetMs, monData);
				rs.close();
				retrieveStmt.close();
			} finally {
				connRepo.close();
			}
		}

		return monData;
	}

	/**
	 * Convert an array of subset Ids (strings) to an array of the corresponding array of static identifier
	 * ints.  The subset Ids array may be null (== no aggregation) which gets returned
	 * as a single-element array of 0.
	 * 
	 * @param subsetIds				Array of subset IDs, may be null or be empty
	 * @return
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	int[] getSubsetIntsFromSubsetIds(String[] subsetIds) 
			throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "getSubsetIntsFromSubsetIds: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		if (subsetIds == null) return new int[1];
		
		int[] subsetInts = new int[subsetIds.length];
		for (int sub = 0; sub < subsetIds.length; sub++) {
			subsetInts[sub] = _rtmonPersistMap.setGetInt(RtmonPersistMapType.MT_SUBSET, subsetIds[sub]);
		}
		
		return subsetInts;
	}
	
	/**
	 * Returns the appropriate reprentative duration between samples for a given data timestamp.  If
	 * the timestamp is older than the repo's pruning horizon, it's eligible for deletion, so zero is
	 * returned as the representative duration as a signal it is eligible for deletion.
	 * 
	 * @param timestampMs			Timestamp eligible for thinning to a lower resolution sample interval
	 * @param nowMs					'Now' time in msec
	 * @param pruningHorizonMs		The retention horizon, any timestamp older than this is eligible for deletion
	 * @return
	 */
	private long getTargetResMs(long timestampMs, long nowMs, long pruningHorizonMs) {
		
		long ageMs = nowMs - timestampMs;
		if (ageMs <= (7 * 24 * 60 * 60 * 1000l)) return (450 * 1000l);
		if (ageMs <= (21 * 24 * 60 * 60 * 1000l)) return (15 * 60 * 1000l);
		if (ageMs <= (49 * 24 * 60 * 60 * 1000l)) return (30 * 60 * 1000l);
		if (ageMs <= (105 * 24 * 60 * 60 * 1000l)) return (60 * 60 * 1000l);
		if (ageMs <= pruningHorizonMs) return (120 * 60 * 1000l);
		return 0l;
	}
	
	/**
	 * Get the User Baseline directory for a single dbconn.
	 * 
	 * @param dbconnId				String
	 * @return
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	ArrayList<UserBaselineDirEntry> getUserBaselineDirSingleDb(String dbconnId) throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "getUserBaselineDirSingleDb: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + dbconnId);
		
		Connection connRepo = null;
		ArrayList<UserBaselineDirEntry> directory = null;
		String retrieveSql = "select ubase_int, start_ts, stop_ts, created_ts, owner_id" +
				" from ibm_rtmon_baseline.rtmon_user_baseline_directory" + 
				" where dbconn_int = ?";
		PreparedStatement retrieveStmt = null;
		ResultSet rs = null;
		
		int dbconnInt = _rtmonPersistMap.getInt(RtmonPersistMapType.MT_DBCONN, dbconnId);
		
		connRepo = _repoDbconn.getConnRepo();
		try {
			
			try {
				retrieveStmt = connRepo.prepareStatement(retrieveSql);
				retrieveStmt.setInt(1, dbconnInt);
				rs = retrieveStmt.executeQuery();
			} catch (SQLException exc) {
				String errorMsg = _class + _method + dbconnId + 
						"SQLException occurred reading User Baseline directory." + 
						" SQL text: " + retrieveSql;
				_log.logError(errorMsg, exc);
				throw new RtmonException(errorMsg, exc);
			}

			while (rs.next()) {
				UserBaselineDirEntry dirEntry = new UserBaselineDirEntry();
				dirEntry._ubaseInt = rs.getInt(1);
				dirEntry._ubaseId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_UBASE, dirEntry._ubaseInt);
				dirEntry._dbconnInt = dbconnInt;
				dirEntry._dbconnId = dbconnId;
				dirEntry._startTs = rs.getLong(2);
				dirEntry._stopTs = rs.getLong(3);
				dirEntry._createdTs = rs.getLong(4);
				dirEntry._ownerId = rs.getString(5);
				if (directory == null) directory = new ArrayList<UserBaselineDirEntry>();
				directory.add(dirEntry);
			}
			
		} finally {
			if (retrieveStmt != null) retrieveStmt.close();
			connRepo.close();
		}
		
		return directory;
	}
	
	/**
	 * Returns a copy of all User Baseline data for the requested queryIds, ubaseIds.  Unknown ubaseIds
	 * and queryIds are silently dropped from the retrieval criteria.
	 * 
	 * @param ubaseIds		Array of user baseline names, well-formed
	 * @param queryIds		Array of query names, well-formed
	 * @return
	 */
	public HashMap<String, HashMap<String, BaselineResult>> getUserBaselines(String[] ubaseIds, String[] queryIds)
			throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "getUserBaselines: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		Statement retrieveStmt = null;
		ResultSet rs = null;
		
		// set wrapper levels of baselineResult hierarchy to initial size (enough for all ubase ids, queries)
		HashMap<String, HashMap<String, BaselineResult>> baselineData = 
				new HashMap<String, HashMap<String, BaselineResult>>(ubaseIds.length, 2.0f);
		for (String ubaseId : ubaseIds) {
			HashMap<String, BaselineResult> ubaseData = new HashMap<String, BaselineResult>(queryIds.length, 2.0f);
			baselineData.put(ubaseId, ubaseData);
		}
		
		ArrayList<Integer> ubaseInts = mapStringToIntIds(RtmonPersistMapType.MT_UBASE, ubaseIds);
		ArrayList<Integer> queryInts = mapStringToIntIds(RtmonPersistMapType.MT_QUERY, queryIds);
		if (ubaseInts.size() != 0 && queryInts.size() != 0) {
			
			Connection connRepo = _repoDbconn.getConnRepo();
			try {
				StringBuilder retrieveBld = new StringBuilder("select * from ibm_rtmon_baseline.rtmon_user_baseline_data" +
						" where ubase_int in (");
				for (int idx = 0; idx < ubaseInts.size(); idx++) {
					if (idx != 0) retrieveBld.append(",");
					retrieveBld.append(ubaseInts.get(idx));
				}
				retrieveBld.append(") and query_int in (");
				for (int idx = 0; idx < queryInts.size(); idx++) {
					if (idx != 0) retrieveBld.append(",");
					retrieveBld.append(queryInts.get(idx));
				}
				retrieveBld.append(") order by ubase_int, query_int");
				String retrieveSql = retrieveBld.toString();
				
				// retrieve the requested User Baseline data for each query
				if (_log.logTraceIsActive()) _log.logTrace(_class + _method + "retrieveSql = '" + retrieveSql + "'");
				try {
					retrieveStmt = connRepo.createStatement();
					rs = retrieveStmt.executeQuery(retrieveSql);
				} catch (SQLException exc) {
					String errorMsg = _class + _method +
							"SQLException occurred executing repo retrieval. SQL text: " + retrieveSql;
					_log.logError(errorMsg, exc);
					throw new RtmonException(errorMsg, exc);
				}
		
				// process the result set associated with this query
				userBaselineRsToBaselineData(rs, baselineData);
				
			} finally {
				if (rs != null) rs.close();
				if (retrieveStmt != null) retrieveStmt.close();
				connRepo.close();
			}
		}
		
		return baselineData;
	}
	
	/**
	 * Takes and array of string identifiers and converts them to integer identifiers of the associated
	 * type.  Silently intercepts any null or unknown string identifiers and removes them from the
	 * integer identifier ArrayList.
	 * 
	 * @param mt					Identifier type
	 * @param stringIds				String identifier
	 * @return
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private ArrayList<Integer> mapStringToIntIds(RtmonPersistMapType mt, String[] stringIds) 
			throws InterruptedException, RtmonException, SQLException {
			
		final String _method = "mapStringToIntIds: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		ArrayList<Integer> intIds = new ArrayList<Integer>(stringIds.length);
		for (String stringId : stringIds) {
			int intId = _rtmonPersistMap.getInt(mt, stringId);
			if (intId != 0) intIds.add(intId);
		}
		return intIds;
	}
	
	/**
	 * Persist the results of an Automatic Baseline data collection to the repo.  The columns of the
	 * current week are updated first; if no row was updated, a new row is inserted with only the
	 * current week's columns set and all other metric columns left NULL.
	 * 
	 * @param dbconnId
	 * @param baselineData					Data we're persisting
	 * @param baselineTimestampMs			What week baseline period we're operating on
	 * @param baselineInt					Baseline period we're operating on
	 * 
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void persistBaselines(String dbconnId, BaselineDataDbconn baselineData, long baselineTimestampMs, int baselineInt) 
			throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "persistBaselines: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + dbconnId);
		
		int dbconnInt = _rtmonPersistMap.setGetInt(RtmonPersistMapType.MT_DBCONN, dbconnId);
		PreparedStatement insertStmt = null;
		PreparedStatement updateStmt = null;
		
		int weekInt = Baseline.getWeekInt(baselineTimestampMs, _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest);
		if (Baseline.getBaselineInt(baselineTimestampMs, _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest) != baselineInt) {
			throw new RtmonException(_class + _method + dbconnId + 
					" baselineTimestampMs yields baseline ID " + Baseline.getBaselineInt(baselineTimestampMs, _rtmonEngine._rtmonConfig._rtmonAutoBaselineTest) +
					" != baselineInt " + baselineInt);
		}
		
		Connection connRepo = _repoDbconn.getConnRepo();
		try {
		
			for (String queryId : baselineData.getQueryIds()) {
				
				// baselineDataQuery is specific to a dbconnInt/queryInt pair
				String insertSql;
				
				// start by trying an update
				if (updateStmt != null) {
					updateStmt.close();
					updateStmt = null;
				}
				if (insertStmt != null) {
					insertStmt.close();
					insertStmt = null;
				}
				insertSql = null;
				
				String updateSql = "update ibm_rtmon_baseline.\"" + queryId + "\"" +
						" set" +
						" wk" + weekInt + "_ts=?" +
						",wk" + weekInt + "_mo0=?" +
						",wk" + weekInt + "_mo1=?" +
						",wk" + weekInt + "_mo2=?" +
						",wk" + weekInt + "_min=?" +
						",wk" + weekInt + "_max=?" +
						" where dbconn_int=? and col_int=? and baseline_int=? and subset_int=?";
				updateStmt = connRepo.prepareStatement(updateSql);
				
				BaselineDataQuery baselineDataQuery =  baselineData.getBaselineDataQuery(queryId);
				
				for (String colId : baselineDataQuery.getColIds()) {
			
					BaselineDataCol baselineDataCol = baselineDataQuery.getBaselineDataCol(colId);
					String[] subsetIds = baselineDataCol.getSubsetIds();
					
					// prepare for one or more insert/update statements, hard-coded assumption
					// of 5 weeks within a baseline, 6 columns within a week
					int[] subsetInts = getSubsetIntsFromSubsetIds(subsetIds);
					
					updateStmt.setLong(1, baselineTimestampMs);
					updateStmt.setInt(7, dbconnInt);
					updateStmt.setInt(8, baselineDataCol._baseline._colInt);
					updateStmt.setInt(9, baselineInt);
					
					for (int sub = 0; sub < subsetInts.length; sub++) {
						int subsetInt = subsetInts[sub];
		
						// attempt an update
						int rowsUpdated;
						try {
							if (subsetIds == null) {
								updateStmt.setDouble(2, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO0, null));
								updateStmt.setDouble(3, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO1, null));
								updateStmt.setDouble(4, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO2, null));
								updateStmt.setDouble(5, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MIN, null));
								updateStmt.setDouble(6, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MAX, null));
							} else {
								updateStmt.setDouble(2, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO0, subsetIds[sub]));
								updateStmt.setDouble(3, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO1, subsetIds[sub]));
								updateStmt.setDouble(4, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO2, subsetIds[sub]));
								updateStmt.setDouble(5, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MIN, subsetIds[sub]));
								updateStmt.setDouble(6, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MAX, subsetIds[sub]));
							}
							updateStmt.setInt(10, subsetInt);
		
							rowsUpdated = updateStmt.executeUpdate();
						} catch (SQLException exc) {
							String errorMsg = _class + _method + dbconnId + 
									" SQLException occurred updating Automatic Baseline data." +
									" SQL text:" + updateSql;
							_log.logError(errorMsg, exc);
							throw new RtmonException(errorMsg, exc);
						}
							
						// if nothing was updated, do an insert
						if (rowsUpdated == 0) {
							try {
								if (insertSql == null) {
									insertSql = "insert into ibm_rtmon_baseline.\"" + queryId + "\"" +
											" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
									insertStmt = connRepo.prepareStatement(insertSql);
								}
								
								insertStmt.setInt(1, dbconnInt);
								insertStmt.setInt(2, baselineDataCol._baseline._colInt);
								insertStmt.setInt(3, subsetInt);
								insertStmt.setInt(4, baselineInt);
								
								// set the metric columns to NULL, then set non-null for this weekInt
								for (int jdbcCol = 5; jdbcCol <= 34; jdbcCol++) {
									insertStmt.setObject(jdbcCol, null);
								}
								
								// this week specific data set 
								int weekCol = RTMON_BASELINE_META_COLS + 1 + (RTMON_BASELINE_COLS_PER_WEEK * weekInt);
								insertStmt.setLong(weekCol, baselineTimestampMs);
								if (subsetIds == null) {
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO0, null));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO1, null));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO2, null));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MIN, null));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MAX, null));
								} else {
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO0, subsetIds[sub]));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO1, subsetIds[sub]));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MO2, subsetIds[sub]));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MIN, subsetIds[sub]));
									insertStmt.setDouble(++weekCol, baselineDataCol.getMoment(BaselineDataCol.MOMENT_MAX, subsetIds[sub]));
								}
								
								insertStmt.executeUpdate();
								
							} catch (SQLException exc ) {
								String errorMsg = _class + _method + dbconnId + 
										" SQLException occurred inserting Automatic Baseline data." +
										" SQL text:" + insertSql;
								_log.logError(errorMsg, exc);
								throw new RtmonException(errorMsg, exc);
							}
						}
					}
				}	
			}
		} finally {
			if (updateStmt != null) updateStmt.close();
			if (insertStmt != null) insertStmt.close();
			connRepo.close();
		}
		
		return;
	}
	
	/**
	 * Persist the given single-dbconn (maybe multi-query) results to the repository database.  There is
	 * no returned value.  There is a single connection brought for all of this dbconn's queries' 
	 * inserts.
	 *
	 * @param monDataDbconn 				Dbconn-level data wrapper object for all queries for this dbconn
	 * @param jvmTzOffsetMs					Java engine's TZ offset
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void persistMonData(MonDataDbconn monDataDbconn, long jvmTzOffsetMs) 
			throws InterruptedException, RtmonException, SQLException {
		
		if (monDataDbconn == null) return;
		
		final String _method = "persistMonData: ";
		String dbconnId = monDataDbconn.getDbconnId();
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + dbconnId);
		
		// map the dbconn Id to its int form
		int dbconnInt = _rtmonPersistMap.setGetInt(RtmonPersistMapType.MT_DBCONN, dbconnId);
		
		// see if we have unpersisted data
		String[] queryIds = monDataDbconn.getQueryIds();
		
		Connection connRepo = _repoDbconn.getConnRepo();
		try {
			
			// outer to inner loops are clusters of data by query, by rows
			for (String queryId : queryIds) {
				
				MonQueryResult monQueryResult = monDataDbconn.getMonQueryResult(queryId);
				ArrayList<Object[]> resultRows = monQueryResult.getRowsUnsorted();
				if (resultRows.size() > 0) {
					
					// first create an INSERT prepared statement for this dbconnId-queryId pair
					String persistSql = "insert into ibm_rtmon_data.\"" + queryId + "\" values (?,?";
					int resultCols = resultRows.get(0).length;
					for (int pram = 0; pram < resultCols; pram++) {
						persistSql += ",?";
					}
					persistSql += ")";
					PreparedStatement persistStmt = connRepo.prepareStatement(persistSql);
					
					// there can be more than one row, first the dbconnInt
					persistStmt.setInt(1, dbconnInt);
					
					// translate collected times which were UTC ==> TZ
					Timestamp timestampSql = new Timestamp(monQueryResult.getTimestamp() - jvmTzOffsetMs);
					persistStmt.setTimestamp(2, timestampSql);
					
					// then for each row of this queryId
					for (int row = 0; row < resultRows.size(); row++) {
						Object[] resultRow = resultRows.get(row);
						
						// one line of column data at a time, update the already set prepared statement
						// with this row of data
						try {
							for (int resCol = 0; resCol < resultCols; resCol++) {
								persistStmt.setObject(resCol + RTMON_DATA_META_COLS + 1, resultRow[resCol]);
							}
							persistStmt.executeUpdate();
						} catch (SQLException exc) {
							String errorMsg = _class + _method + dbconnId + 
									" SQLException occurred persisting mon data to repo DB." +
									" SQL text: " + persistSql;
							_log.logError(errorMsg, exc);
							throw new RtmonException(errorMsg, exc);
						}
					}
					persistStmt.close();
				}
			}
		} finally {
			connRepo.close();
		}
		
		return;
	}
	
	/**
	 * Persist the User Baseline information if any.
	 * 
	 * @param ubaseInt				Int-format user baseline Id
	 * @param dbconnInt				Int-format dbconn Id
	 * @param startMs				Start timestamp (msec)
	 * @param stopMs				Stop timestamp (msec)
	 * @param ownerId				Owner user Id (string) or null
	 * @param userBaselineData			Array of single table rows, one row per column being baselined
	 * 
	 * @throws RtmonException
	 * @throws SQLException
	 */
	void persistUserBaseline(int ubaseInt, int dbconnInt, long startMs, long stopMs, String ownerId,
			ArrayList<UserBaselineRow> userBaselineData) throws RtmonException, SQLException {
		
		final String _method = "persistUserBaseline: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		Connection connRepo = null;
		long createdMs =System.currentTimeMillis();
		PreparedStatement insertDataStmt = null;
		String insertDataSql = "insert into ibm_rtmon_baseline.rtmon_user_baseline_data values (?,?,?,?,?,?,?,?,?)";
		PreparedStatement insertDirStmt = null;
		String insertDirSql = "insert into ibm_rtmon_baseline.rtmon_user_baseline_directory values (?,?,?,?,?,?)";
		
		try {
			
			connRepo = _repoDbconn.getConnRepo();
			insertDataStmt = connRepo.prepareStatement(insertDataSql);
				
			// first persist the User Baseline data itself
			for (UserBaselineRow row : userBaselineData) {
				try {
					insertDataStmt.setInt(1, row.ubaseInt);
					insertDataStmt.setInt(2, row.queryInt);
					insertDataStmt.setInt(3, row.colInt);
					insertDataStmt.setInt(4, row.subsetInt);
					insertDataStmt.setObject(5, row.avg);
					insertDataStmt.setObject(6, row.max);
					insertDataStmt.setObject(7, row.min);
					insertDataStmt.setObject(8, row.num);
					insertDataStmt.setObject(9, row.ssd);
	
					insertDataStmt.executeUpdate();
				} catch (SQLException exc){
					String errorMsg = _class + _method + 
							"SQLException occurred persisting User Baseline data." + 
							" SQL text: " + insertDataSql;
					_log.logError(errorMsg, exc);
					throw new RtmonException(errorMsg, exc);
				}
			}
			
			// insert into directory
			try {
				insertDirStmt = connRepo.prepareStatement(insertDirSql);
				insertDirStmt.setInt(1, ubaseInt);
				insertDirStmt.setInt(2, dbconnInt);
				insertDirStmt.setLong(3, startMs);
				insertDirStmt.setLong(4, stopMs);
				insertDirStmt.setLong(5, createdMs);
				insertDirStmt.setString(6, ownerId);
				insertDirStmt.executeUpdate();
			} catch (SQLException exc){
				String errorMsg = _class + _method + 
						"SQLException occurred inserting User Baseline directory entry." + 
						" SQL text: " + insertDirSql;
				_log.logError(errorMsg, exc);
				throw new RtmonException(errorMsg, exc);
			}
			
		} catch (SQLException exc) {
			String errorMsg = _class + _method + "caught SQLException:";
			_log.logError(errorMsg, exc);
			throw new RtmonException(errorMsg);
		} finally {
			if (insertDataStmt != null) insertDataStmt.close();
			if (insertDirStmt != null) insertDirStmt.close();
			if (connRepo != null) connRepo.close();
		}
		
		return;
	}
	
	/**
	 * Takes a ResultSet which contains the results of a MON query's repo data filtered by >= startMs and/or <= stopMs
	 * timestamps and rewrites them into per-dbconn query results, one per collection timestamp.
	 * 
	 * @param rs					ResultSet
	 * @param queryId				Query name
	 * @param jvmTzOffsetMs			JVM time zone offset
	 * @param monData				Map of per-dbconn data, keyed by dbconn Id
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void rsToMonData(ResultSet rs, String queryId, long jvmTzOffsetMs, 
			HashMap<String, MonDataDbconn> monData) 
					throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "rsToMonData: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		long collectedMsPrior = -1l;
		int dbconnIntPrior = -1;
		boolean firstBlock = true;
		MonDataDbconn monDataDbconn = null;
		MonDataDbconn monDataDbconnPrior = null;
		MonQueryAbstract monQuery = _rtmonEngine.getMonQuery(queryId);
		MonQueryResult monQueryResult = null;
		boolean newDbconnId = false;
		int rowCount = 0;

		// get some stats on the results
		ResultSetMetaData rsMetaData = rs.getMetaData();	
		int jdbcColCount = rsMetaData.getColumnCount();

		while (rs.next()) {
			
			int dbconnInt = rs.getInt(1);
			long collectedMs = rs.getTimestamp(2).getTime() + jvmTzOffsetMs;	// db/repo timestamps are TZ, converted to UTC
						
			if (dbconnInt != dbconnIntPrior) {
				dbconnIntPrior = dbconnInt;
				collectedMsPrior = -1l;
				rowCount = 0;
				String dbconnId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_DBCONN, dbconnInt);
				
				// finish up the dbconnId queue filing
				monDataDbconnPrior = monDataDbconn;
				newDbconnId = true;

				monDataDbconn = monData.get(dbconnId);
				if (monDataDbconn == null) {
					monDataDbconn = new MonDataDbconn(dbconnId);
					monData.put(dbconnId, monDataDbconn);
				}
			}
			
			// start a new result if the collection timestamp is new (since result are sorted by dbconnId, timestamp)
			if (collectedMs != collectedMsPrior) {
				collectedMsPrior = collectedMs;
				
				// close out the prior query result if it had some rows
				if (!firstBlock) {
					if (monQueryResult.getNumRows() > 0) {

						// prior or current dbconnId?
						if (newDbconnId == false) {
							monDataDbconn.addMonQueryResult(monQueryResult, -1);
						} else {
							monDataDbconnPrior.addMonQueryResult(monQueryResult, -1);
						}
				
						monQueryResult = new MonQueryResult(monQuery, collectedMs);
						
					} else {
						// else reuse and reset the query result
						monQueryResult.setTimestamp(collectedMs);
					}
				} else {
					// just starting up, create the query result
					monQueryResult = new MonQueryResult(monQuery, collectedMs);
				}
				firstBlock = false;
				newDbconnId = false;
			}
			
			// NB we limit the number of rows restored per dbconn
			if (rowCount < REPO_MAX_RESULT_ROWS) {
				rowCount++;
				
				// generate a row for this result set
				Object[] resultRow = new Object[jdbcColCount - RTMON_DATA_META_COLS];
				for (int col = RTMON_DATA_META_COLS + 1; col <= jdbcColCount; col++) {
					resultRow[col - RTMON_DATA_META_COLS - 1] = rs.getObject(col);
				}
		
				// load up the current query result with the current row
				monQueryResult.addResultRow(resultRow);
			}
		}
		
		// close out the final query result if it had some rows
		if (monQueryResult != null && monQueryResult.getNumRows() > 0) {
			monDataDbconn.addMonQueryResult(monQueryResult, -1);
		}
		
		return;
	}
		
	// this thread runs forever, sleeping most of the time, then waking by default every hour to prune old data
	public void run() {
		
		final String _method = "run: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _thread);
		
		boolean retry = false;
		ArrayList<Long> timestampsMs = new ArrayList<Long>();
		while (_shutdown == false) {
			try {
				if (retry == false) {
					_log.logInfo(_class + _method + _thread + "starting");
					Thread.sleep(120000l);
				} else {
					_log.logInfo(_class + _method + _thread + "sleeping 300 sec before restart");
					Thread.sleep(5 * 60 * 1000l);
					_log.logInfo(_class + _method + _thread + "restarting");
				}
				
				while (true) {

					long pruneStartMs = System.currentTimeMillis();
					long jvmTzOffsetMs = _rtmonEngine.getJvmTzOffsetMs();

					Connection connRepo = _repoDbconn.getConnRepo();
					try {
						
						// loop around by query ID		
						String[] queryIds = _rtmonEngine._queryVault.getMonQueryIds();
						Integer[] dbconnInts = _rtmonPersistMap.getInts(RtmonPersistMapType.MT_DBCONN);
						
						for (String queryId : queryIds) {

							// first delete everything older than the retention horizon
							String deleteOldSql = "delete from ibm_rtmon_data.\"" + queryId + "\"" +
									" where dbconn_int = ? and collected < ?";
							PreparedStatement deleteOldStmt = connRepo.prepareStatement(deleteOldSql);

							// then nibble away at data eligible for thinning
							String getTimestampsSql = "select unique collected from ibm_rtmon_data.\"" + queryId + "\"" +
									" where dbconn_int = ? and collected < ?" +
									" order by 1 desc";
							PreparedStatement getTimestampsStmt = connRepo.prepareStatement(getTimestampsSql);
							String deleteTsSql = "delete from ibm_rtmon_data.\"" + queryId + "\"" +
									" where dbconn_int = ? and collected = ?";
							PreparedStatement deleteTsStmt = connRepo.prepareStatement(deleteTsSql);
							
							// loop around by dbconnInt	
							for (int dbconnInt : dbconnInts) {
				
								String dbconnId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_DBCONN, dbconnInt);
								
								// age off the data which is older than our pruning horizon for this dbconn
								long pruningHorizonMs = _rtmonEngine.getRepoRetentionMs(dbconnId);
								Timestamp pruningHorizonSqlTs = new Timestamp(pruneStartMs - jvmTzOffsetMs - pruningHorizonMs);
								try{
									deleteOldStmt.setInt(1, dbconnInt);
									deleteOldStmt.setTimestamp(2, pruningHorizonSqlTs);
									deleteOldStmt.executeUpdate();
								} catch (SQLException exc) {
									String errorMsg = _class + _method + 
											"SQLException occurred pruning expired repo data for dbconnId " + dbconnId +
											", dbconnInt " + dbconnInt + 
											", collected < " + pruningHorizonSqlTs + 
											". SQL text: " + deleteOldSql;
									_log.logError(errorMsg, exc);
									throw new RtmonException(errorMsg, exc);
								}
								
								// get the timestamps older than the pruning blackout, these are eligible for thinning
								long pruningBlackoutMs = _rtmonEngine.getRepoPruningBlackoutMs(dbconnId);
								Timestamp pruningBlackoutEndTs = new Timestamp(pruneStartMs - jvmTzOffsetMs - pruningBlackoutMs);
								ResultSet rsTimestamps;
								try {
									getTimestampsStmt.setInt(1, dbconnInt);
									getTimestampsStmt.setTimestamp(2, pruningBlackoutEndTs);
									rsTimestamps = getTimestampsStmt.executeQuery();
								} catch (SQLException exc) {
									String errorMsg = _class + _method + 
											"SQLException occurred thinning repo data for dbconnId " + dbconnId +
											", dbconnInt " + dbconnInt + 
											", collected < " + pruningBlackoutEndTs + 
											". SQL text: " + getTimestampsSql;
									_log.logError(errorMsg, exc);
									throw new RtmonException(errorMsg, exc);
								}
								
								// load the timestamps, newest first
								timestampsMs.clear();
								while (rsTimestamps.next()) {
									timestampsMs.add(rsTimestamps.getTimestamp(1).getTime() + jvmTzOffsetMs);
								}
								rsTimestamps.close();
								
								// 0 arrays are a valid pruning result set
								if (timestampsMs.size() != 0) {
									
									long idealPriorMs = timestampsMs.get(0);
	
									for (int ts = 1; ts < timestampsMs.size(); ) {
		
										// get the target resolution for this age, stop once beyond the pruning horizon
										long currentResMs = getTargetResMs(idealPriorMs, pruneStartMs, pruningHorizonMs);
										if (currentResMs == 0l) {
											break;
										}
										
										long idealNextMs = idealPriorMs - currentResMs;
										
										// advance ts until we find the best timestamp to use as the next one to keep
										// and delete all those in the middle
										int tsNext = findNextKeeperTimestamp(idealNextMs, ts, timestampsMs);
										while (tsNext > ts) {
											deleteTimestamp(deleteTsSql, deleteTsStmt, dbconnInt, timestampsMs.get(ts), jvmTzOffsetMs);
											timestampsMs.remove(ts);
											tsNext--;
										}
		
										// if the current timestamp is the keeper, move on past it
										if (tsNext == ts) ts++;
										
										idealPriorMs = idealNextMs;
									}
								}
							}
							
							deleteOldStmt.close();
							getTimestampsStmt.close();
							deleteTsStmt.close();
						}
						
					} finally {
						connRepo.close();
					}
					
					// sleep time is always consistent cycle time minus time spent pruning
					long pruneStopMs = System.currentTimeMillis();
					long pruneConsumedTimeMs = pruneStopMs - pruneStartMs;
					_log.logInfo(_class + _method + "pruning cycle took " + pruneConsumedTimeMs + " msec");
					long pruneSleepTimeMs = PRUNING_CYCLE_TIME_MS - pruneConsumedTimeMs;
					if (pruneSleepTimeMs > 0) Thread.sleep(pruneSleepTimeMs);
				}
			} catch (InterruptedException exc) {
				_shutdown = true;
			} catch (Exception exc) {
				try {
					// on any problem, back off for 5 minutes, then try again
					retry = true;
					_log.logError(_class + _method + _thread + "caught exception:", exc);
				} catch (Exception e) {
				}
			}
		}
		
		_log.logInfo(_class + _method + " shutting down");
		
		return;
	}
	
	/**
	 * Shut down the pruning thread by setting the shutdown flag and interrupting it.
	 * 
	 */
	void shutdown() {
		
		final String _method = "shutdown: ";
		_log.logInfo(_class + _method + _thread + "shutting down");
		_shutdown = true;
		interrupt();
		
		return;
	}
	
	/**
	 * Start the repo pruning thread as a daemon.
	 * 
	 */
	void startupPruning() {
		
		final String _method = "startupPruning: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method + _thread);
		
		setName("RtmonPersist pruning");
		setDaemon(true);
		start();
		
		return;
	}
	
	/**
	 * Takes a ResultSet which contains the results of a User Baseline data query and puts it into a
	 * HashMap structure that allows the caller to access the User Baseline data by ubase/query/col/subset.
	 * 
	 * <p>Each ubase/query/col/subset combination maps to a double[] of the 5 metrics in the ordinal
	 * order of BaselineMetric.</p>
	 * 
	 * @param rs					ResultSet result of issuing query to retrieve the User Baseline data,
	 * 								ordered by ubase and query
	 * @param baselineData			Where to store the results
	 * @throws InterruptedException
	 * @throws RtmonException
	 * @throws SQLException
	 */
	private void userBaselineRsToBaselineData(ResultSet rs, 
			HashMap<String, HashMap<String, BaselineResult>> baselineData) 
					throws InterruptedException, RtmonException, SQLException {
		
		final String _method = "userBaselineRsToBaselineData: ";
		if (_log.logTraceIsActive()) _log.logTrace(_class + _method);
		
		BaselineResult baselineResult = null;
		String queryId = null;
		int queryIntPrior = -1;
		String ubaseId = null;
		int ubaseIntPrior = -1;
		
		while (rs.next()) {  // by ubase, query, cols and col subset
			
			// set up for new ubase/query (if new)
			int ubaseInt = rs.getInt(1);
			if (ubaseInt != ubaseIntPrior) {
				ubaseId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_UBASE, ubaseInt);
			}
			int queryInt = rs.getInt(2);
			if (queryInt != queryIntPrior) {
				queryId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_QUERY, queryInt);
			}
			if (queryInt != queryIntPrior || ubaseInt != ubaseIntPrior) {
				HashMap<String, BaselineResult> baselineDataUbase = baselineData.get(ubaseId);
				baselineResult = new BaselineResult();
				baselineDataUbase.put(queryId, baselineResult);
				ubaseIntPrior = ubaseInt;
				queryIntPrior = queryInt;
			}
			
			// now in a column of the query
			int colInt = rs.getInt(3);
			String colId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_COL, colInt);
			HashMap<String, double[]> baselineResultCol = baselineResult._data.get(colId);
			if (baselineResultCol == null) {
				baselineResultCol = new HashMap<String, double[]>(16, 2.0f);
				baselineResult._data.put(colId, baselineResultCol);
			}
			int subsetInt = rs.getInt(4);
			String subsetId;
			if (subsetInt != 0) {
				subsetId = _rtmonPersistMap.getString(RtmonPersistMapType.MT_SUBSET, subsetInt);
			} else {
				subsetId = "null";
			}
			double[] metrics = new double[BaselineMetric.values().length];
			baselineResultCol.put(subsetId, metrics);
			metrics[BaselineMetric.AVG.ordinal()] = rs.getDouble(5);
			metrics[BaselineMetric.MAX.ordinal()] = rs.getDouble(6);
			metrics[BaselineMetric.MIN.ordinal()] = rs.getDouble(7);
			metrics[BaselineMetric.NUM.ordinal()] = rs.getDouble(8);
			metrics[BaselineMetric.SSD.ordinal()] = rs.getDouble(9);
		}
	}
}
