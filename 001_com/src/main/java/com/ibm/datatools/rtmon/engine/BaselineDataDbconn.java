package com.ibm.datatools.rtmon.engine;

import java.util.HashMap;
import java.util.Set;

/**
 * (package public) holds baseline data for one db connection.
 * Contains hashmap of baseline data queries for that dbconn.
 */
public class BaselineDataDbconn
{
	// class ID constant
	private static final String _class = "BaselineDataDbconn::";

	// baseline data queries for this dbconn
	private HashMap<String, BaselineDataQuery> _baselineDataQueries = new HashMap<String, BaselineDataQuery>
	(16, 2.0F);

	// reference to log
	private IRtmonLog _log;

	/**
	 * Constructor
	 * @param log log to trace to
	 */
	BaselineDataDbconn(IRtmonLog log) {
		// store reference to log
		_log = log;
	}

	/**
	 * Accumulate baseline
	 * @param baseline baseline to accumulate
	 * @param subsetId if present, the subset ID to accumulate into. if null, the overall data is accumulated.
	 * @param mo1 moment 1 value to accumulate
	 */
	void accumulateBaseline(Baseline baseline, String subsetId, double mo1)
	{
		// method string
		String _method = "accumulateBaseline: ";

		// trace
		if (_log.logTraceIsActive()) {
			// Checking first avoids building the trace string when tracing is off.
			_log.logTrace(_class + _method);
		}

		// get baseline dataquery
		BaselineDataQuery baselineDataQuery = _baselineDataQueries.get(baseline._queryId);
		
		// got one?
		if (baselineDataQuery == null) {
			// Query entries are created on the first value, so a query that never received a value
			// is absent from getQueryIds.
			baselineDataQuery = new BaselineDataQuery();
			_baselineDataQueries.put(baseline._queryId, baselineDataQuery);
		}
		
		// accumulate
		baselineDataQuery.accumulateBaseline(baseline, subsetId, mo1);
	}

	/**
	 * Clear all baseline data, without touching fields etc
	 */
	void clearBaselineData() 
	{
		// Only the values are reset: query and column entries stay, so their ids remain listed.
		for (BaselineDataQuery bdq : _baselineDataQueries.values()) bdq.clearBaselineData();
	}

	/**
	 * Get baseline data query
	 * @param queryId query id
	 * @return BaselineDataQuery query data
	 */
	BaselineDataQuery getBaselineDataQuery(String queryId)	{
		// Returns null if nothing was ever accumulated for this queryId.
		return _baselineDataQueries.get(queryId);
	}

	/**
	 * Get all the query ids from the baseline data structure
	 * @return a Set of query Ids (Strings)
	 */
	Set<String> getQueryIds() { 
		// This is the map's live key view, so later additions show up and removals delete entries.
		return _baselineDataQueries.keySet(); 
	}
}
