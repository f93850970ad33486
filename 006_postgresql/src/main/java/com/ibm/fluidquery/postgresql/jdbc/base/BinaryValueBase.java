package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.SQLException;

/**
 * A SparkSQL column value of bytes (valueBuffer) or of one byte (byteValue, tinyint columns).
 */
public abstract class BinaryValueBase extends ColumnDataBase {
	public ChunkedByteBuffer valueBuffer;
	public byte byteValue;

	protected BinaryValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		if (valueBuffer == null)
			return String.valueOf(byteValue);
		StringBuilder hex = new StringBuilder();
		for (byte b : valueBuffer.toByteArray())
			hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return hex.toString();
	}

	@Override
	public byte[] getBytes(int maxSize, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		return valueBuffer == null ? new byte[] { byteValue } : valueBuffer.toByteArray();
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return valueBuffer == null ? (Object) Integer.valueOf(byteValue) : valueBuffer.toByteArray();
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof BinaryValueBase) {
			BinaryValueBase s = (BinaryValueBase) source;
			byteValue = s.byteValue;
			valueBuffer = s.valueBuffer;
		}
	}
}
