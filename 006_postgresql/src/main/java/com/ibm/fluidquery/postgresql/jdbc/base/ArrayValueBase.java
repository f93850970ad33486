/*
 * Holds a text value in a char buffer, where only the first dataLength chars count.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value of text held as chars (data, dataLength).
 */
public abstract class ArrayValueBase extends ColumnDataBase {
	public char[] data;
	public int dataLength;

	protected ArrayValueBase(BaseConnection connection, int type, int length) {
		super(connection, type);
		// A negative length yields an empty buffer instead of an exception.
		data = new char[Math.max(length, 0)];
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : new String(data, 0, dataLength);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof ArrayValueBase) {
			ArrayValueBase s = (ArrayValueBase) source;
			// The buffer is cloned so the copy does not share chars with the source.
			data = s.data.clone();
			dataLength = s.dataLength;
		}
	}
}
