package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Gathers the characters of one text value of the SparkSQL driver.
 */
public class CharAccumulator {
	private final StringBuilder chars;

	public CharAccumulator(int size, BaseExceptions exceptions) {
		chars = new StringBuilder(Math.max(size, 16));
	}

	/** Starts a new value. */
	public void open() {
		chars.setLength(0);
	}

	public void append(char[] buffer, int offset, int length) {
		chars.append(buffer, offset, length);
	}

	@Override
	public String toString() {
		return chars.toString();
	}
}
