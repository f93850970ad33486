package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The bytes of a SparkSQL large object, read through readData.
 */
public abstract class ImplBlobBase {
	protected final BaseExceptions exceptions;

	protected ImplBlobBase(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public abstract int readData(byte[] buffer, int offset, long byteIx, int length) throws SQLException;

	public abstract long getLength() throws SQLException;

	/** The position (from 1) of pattern at or after start, or -1. */
	public long find(byte[] pattern, long start) throws SQLException {
		long length = getLength();
		byte[] window = new byte[pattern.length];
		for (long pos = Math.max(start, 1); pos + pattern.length - 1 <= length; pos++)
			if (readData(window, 0, pos - 1, window.length) == window.length && java.util.Arrays.equals(window, pattern))
				return pos;
		return -1;
	}
}
