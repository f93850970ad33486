/*
 * Lists the columns a MonFilter can match, each tagged with the filter type that fixes which Java
 * value type it accepts.
 */
package com.ibm.datatools.rtmon.engine;

public enum MonFilterCol {
	
	APPLICATION_HANDLE(MonFilterType.NUMBER),
	MEMBER(MonFilterType.NUMBER),
	SERVICE_SUBCLASS_NAME(MonFilterType.STRING),
	SERVICE_SUPERCLASS_NAME(MonFilterType.STRING),
	TBSP_NAME(MonFilterType.STRING),
	WORKLOAD_NAME(MonFilterType.STRING);
	
	
	private final MonFilterType _colType;
	
	MonFilterCol(MonFilterType colType) {
		_colType = colType;
	}
	
	MonFilterType getColType() {
		return _colType;
	}
	
}
