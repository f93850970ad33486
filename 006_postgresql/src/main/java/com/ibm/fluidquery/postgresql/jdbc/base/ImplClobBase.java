package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The characters of a SparkSQL large object, read through readData.
 */
public abstract class ImplClobBase {
	protected final BaseExceptions exceptions;

	protected ImplClobBase(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public abstract int readData(char[] buffer, int offset, long charIx, int length) throws SQLException;

	public abstract long getLength() throws SQLException;

	/** The position (from 1) of pattern at or after start, or -1. */
	public long find(String pattern, long start) throws SQLException {
		long length = getLength();
		char[] window = new char[pattern.length()];
		for (long pos = Math.max(start, 1); pos + window.length - 1 <= length; pos++)
			if (readData(window, 0, pos - 1, window.length) == window.length && pattern.equals(new String(window)))
				return pos;
		return -1;
	}
}
