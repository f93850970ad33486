package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Where a value can be initialised from.
 */
public interface ValueSource {
	boolean isNullValue();
}
