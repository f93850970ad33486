package com.ibm.datatools.rtmon.engine;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

/**
 * Facade for a Real-time DB Monitor which monitors multiple databases.
 */
public class RtmonEngine implements IRtmonEngine {

	/** Subscribable component ID for special pseudo-"mon results" */
	public static String DBCONN_METADATA_ID = "rtmonDbconn";

	/**
	 * Load factor 2.0 lets 32 entries in before the first resize with capacity 16.
	 */
	private final HashMap<String, MonConnLuwAbstract> _monDbconns = new HashMap<String, MonConnLuwAbstract>(16, 2.0f);
	private final HashMap<String, MonConnJmon> _jmonConns = new HashMap<String, MonConnJmon>(16, 2.0f);
	IRtmonLog _log;
	private final HashMap<String, ArrayList<RtmonNotify>> _monSubscribers = new HashMap<String, ArrayList<RtmonNotify>>(16, 2.0f);
	private RepoDbconnAbstract _repoDbconn = null;
	QueryVault _queryVault;



	@Override
	public void startMonitoringAll() throws RtmonException
	{
		String _method_ = new StringBuilder("startMonitoringAll: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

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
		String _method_ = new StringBuilder("stopMonitoring: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).append(dbconnId).toString()); }

		MonConnLuwAbstract monDbconn = validateAndGetDbconn(dbconnId);
		monDbconn.stopMonitoring();
	}

	@Override
	public void stopMonitoringAll() throws InterruptedException, RtmonException, SQLException
	{
		String _method_ = new StringBuilder("stopMonitoringAll: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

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
		String _method_ = new StringBuilder("subscribeMonNotify: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		validateIdNontrivial(dbconnId, "dbconnId");
		if (subscriber == null) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("subscriber null").toString()); }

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
		String _method_ = new StringBuilder("transformSeries: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).append(connId).toString()); }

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
				else { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append(queryId).append(" queryId has no ROW_ID cols but returns > 1 row;").append(" cannot construct timeseries").toString()); }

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
		if (monConn == null) { this._log.logWarning(new StringBuilder("RtmonEngine::").append(_method_).append("connId '").append(connId).append("' not defined").toString()); }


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
		String _method_ = new StringBuilder("unsubscribeMonNotify: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		validateIdNontrivial(dbconnId, "dbconnId");
		if (subscriber == null) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("subscriber null").toString()); }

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
		String _method_ = new StringBuilder("validateAndGetDbconn: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		validateIdNontrivial(dbconnId, "dbconnId");
		synchronized (this._monDbconns)
		{
			// containsKey and get run under one lock, so the entry cannot be removed between them
			// by code that also locks this map.
			if (!this._monDbconns.containsKey(dbconnId)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("dbconnId '").append(dbconnId).append("' is not defined").toString()); }

			return this._monDbconns.get(dbconnId);
		}
	}

	private MonConnJmon validateAndGetJmonConn(final String jconnId) throws RtmonException
	{
		String _method_ = new StringBuilder("validateAndGetJmonConn: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		validateIdNontrivial(jconnId, "jconnId");
		synchronized (this._jmonConns)
		{
			if (!this._jmonConns.containsKey(jconnId)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("jconnId '").append(jconnId).append("' is not defined").toString()); }

			return this._jmonConns.get(jconnId);
		}
	}

	private void validateDbconnId(final String dbconnId) throws RtmonException
	{
		String _method_ = new StringBuilder("validateDbconnId: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).append(dbconnId).toString()); }

		validateIdNontrivial(dbconnId, "dbconnId");
		synchronized (this._monDbconns)
		{
			if (!this._monDbconns.containsKey(dbconnId)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("dbconnId '").append(dbconnId).append("' is not defined").toString()); }
		}
	}

	private void validateGroupIdExists(final String groupId) throws RtmonException
	{
		String _method_ = new StringBuilder("validateGroupIdExists: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (!this._queryVault.getGroupIdExists(groupId)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("groupId '").append(groupId).append("' not defined").toString()); }
	}

	private void validateIdNontrivial(final String id, final String idType) throws RtmonException
	{
		String _method_ = new StringBuilder("validateIdNontrivial: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (id == null  ||  "".equals(id)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append(idType).append(" null or empty string").toString()); }
	}

	private void validateJdbcPrams(final String dbUrl, final String username, final String password) throws RtmonException
	{
		String _method_ = new StringBuilder("validateJdbcPrams: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (dbUrl == null  ||  "".equals(dbUrl)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("dbUrl null or empty string").toString()); }
		// Both credentials null is accepted. Once either is given, both must be non-empty.
		if (username == null  &&  password == null) {}
		else
		{
			if (username == null  ||  "".equals(username)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("username null or empty string").toString()); }
			if (password == null  ||  "".equals(password)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("password null or empty string").toString()); }
		}
	}

	private void validateMonCacheWidthMs(final long monCacheWidthMs) throws RtmonException
	{
		String _method_ = new StringBuilder("validateMonCacheWidthMs: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (monCacheWidthMs <= 0) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("monCacheWidthMs ").append(monCacheWidthMs).append(" <= 0").toString()); }
	}

	private void validateMonCycleTimeMs(final long monCycleTimeMs) throws RtmonException
	{
		String _method_ = new StringBuilder("validateMonCycleTimeMs: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (monCycleTimeMs < 1) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("monCycleTimeMs ").append(monCycleTimeMs).append(" < 1").toString()); }
	}

	private void validatePruningBlackoutMs(long repoPruningBlackoutMs) throws RtmonException
	{
		String _method_ = new StringBuilder("validatePruningBlackoutMs: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (repoPruningBlackoutMs < 1) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("repoPruningBlackoutMs ").append(repoPruningBlackoutMs).append(" < 1").toString()); }
	}

	private void validateRepoPersistCycleTimeMs(long repoPersistCycleTimeMs) throws RtmonException
	{
		String _method_ = new StringBuilder("validateRepoPersistCycleTimeMs: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (repoPersistCycleTimeMs < 1) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("repoPersistCycleTimeMs = ").append(repoPersistCycleTimeMs).append(" < 1").toString()); }
	}

	private void validateRepoRetentionMs(long repoRetentionMs) throws RtmonException
	{
		String _method_ = new StringBuilder("validateRepoRetentionMs: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (repoRetentionMs < 1) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("repoRetentionMs = ").append(repoRetentionMs).append(" < 1").toString()); }
	}

	private void validateJconnIdNontrivial(final String jconnId) throws RtmonException
	{
		String _method_ = new StringBuilder("validateJconnIdNontrivial: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).toString()); }

		if (jconnId == null  ||  "".equals(jconnId)) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("jconnId null or empty string").toString()); }
	}

	private void validateUbaseId(final String ubaseId) throws InterruptedException, RtmonException, SQLException
	{
		String _method_ = new StringBuilder("validateUbaseId: ").toString();
		if (this._log.logTraceIsActive()) { this._log.logTrace(new StringBuilder("RtmonEngine::").append(_method_).append(ubaseId).toString()); }

		validateIdNontrivial(ubaseId, "ubaseId");
		// The field is read once into a local so the null check applies to one consistent value.
		final RepoDbconnAbstract repoDbconn = this._repoDbconn;
		if (repoDbconn == null) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append(ubaseId).append(" no repo DB").toString()); }
		final int ubaseInt = getMapIntFromMapId(RtmonPersistMapType.MT_UBASE, ubaseId);
		// A map int of 0 is taken to mean the ubaseId is not known.
		if (ubaseInt == 0) { throw new RtmonException(new StringBuilder("RtmonEngine::").append(_method_).append("ubaseId ").append(ubaseId).append(" does not exist").toString()); }
	}

}
