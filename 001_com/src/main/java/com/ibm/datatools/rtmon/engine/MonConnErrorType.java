/*
 * Categories under which a connection's failures are recorded; ERR_NONE means no error.
 */
package com.ibm.datatools.rtmon.engine;

public enum MonConnErrorType {
	ERR_NONE,
	ERR_BASELINE_AUTO,
	ERR_EVMON_LOCKING,
	ERR_EVMON_THRESH,
	ERR_EVMON_ACTIVITIES,
	ERR_MON_BG,
	ERR_MON_FG,
	ERR_NOTIFY,
	ERR_PERSIST;
}
