package com.ibm.datatools.rtmon.engine;

/**
 * Result column type
 */
public enum ColType {
	DOUBLE,
	LONG,
	STRING,
	TIMESTAMP_OOZIE;
}
