package com.ibm.datatools.rtmon.engine;

/**
 * Aggregation operations over a time series (see RtmonEngine.aggregate): average, time-weighted
 * average, maximum, minimum, count of values, sample standard deviation, sum and trend. The
 * ordinal is the slot of each operation's data in AggResult.
 */
public enum AggOp {
	AVG,
	AVGWT,
	MAX,
	MIN,
	NUM,
	SSD,
	SUM,
	TREND
}
