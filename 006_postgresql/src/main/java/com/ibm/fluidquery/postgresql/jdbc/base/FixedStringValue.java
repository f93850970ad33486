/*
 * Keeps a column value as text bytes with a used length; getString decodes them, and timestamps
 * are derived from the text through the base class's DateTimeValue reader.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A SparkSQL column value held as bytes of text (data, dataLength); other types are read from
 * that text.
 */
public abstract class FixedStringValue extends ColumnDataBase {
	public byte[] data;
	public int dataLength;

	protected FixedStringValue(BaseConnection connection, int type, int length) {
		super(connection, type);
		// A negative length gives an empty buffer instead of an exception.
		data = new byte[Math.max(length, 0)];
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		// Only the first dataLength bytes are decoded, always as UTF-8; maxSize is not applied.
		return isNull ? null : new String(data, 0, dataLength, StandardCharsets.UTF_8);
	}

	@Override
	public Timestamp getTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException {
		return getTimestampValue(cal, exceptions);
	}

	public Timestamp getTimestampValue(Calendar cal, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(-1, exceptions);
		// Text that yields no DateTimeValue returns null instead of a Timestamp.
		return v == null ? null : v.toTimestamp(cal);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof FixedStringValue) {
			FixedStringValue s = (FixedStringValue) source;
			// The buffer is cloned so that the two values never share bytes.
			data = s.data == null ? null : s.data.clone();
			dataLength = s.dataLength;
		}
	}
}
