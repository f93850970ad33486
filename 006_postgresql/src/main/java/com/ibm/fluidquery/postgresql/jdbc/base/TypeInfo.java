package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Size information handed to ConnectionImpl.createTypeHandler.
 */
public class TypeInfo {
	private final int size;

	public TypeInfo(int size) {
		this.size = size;
	}

	public int getSize() {
		return size;
	}
}
