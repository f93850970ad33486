package com.ibm.fluidquery.postgresql.util;

public class UtilDebug {
	/**
	 * Fails with an AssertionError when the condition does not hold.
	 */
	public static void assertCondition(String message, boolean condition) {
		if (!condition)
			throw new AssertionError(message);
	}
}
