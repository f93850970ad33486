package com.ibm.datatools.rtmon.engine;

public enum Db2Vers {
	// versions are in ascending order, so later versions can be compared
	// against earlier ones by ordinal
	
	// ordinal 0 = versions earlier than the first listed one
	DB2_OLD,
	DB2_9_7_6,
	DB2_9_7_7,
	DB2_9_7_9,
	
	DB2_10_1_2,
	
	DB2_10_5_0,
	DB2_10_5_4,
	
	/**
	 * Add a new version at its sorted position, because comparisons go by ordinal.
	 */
	DB2_10_6;
}
