package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A SparkSQL column value of bytes (valueBuffer) or of one byte (byteValue, tinyint columns).
 */
public abstract class BinaryValueBase extends ColumnDataBase {
	public ChunkedByteBuffer valueBuffer;
	public byte byteValue;
	/** The bytes of a value set whole (the CRM driver's BytesValue); stream while streamed. */
	public byte[] data;
	public InputStream stream;
	public boolean streamed;

	protected BinaryValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	protected BinaryValueBase() {
	}

	private byte[] bytes() {
		return data != null ? data : valueBuffer.toByteArray();
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		if (valueBuffer == null && data == null)
			return String.valueOf(byteValue);
		StringBuilder hex = new StringBuilder();
		for (byte b : bytes())
			hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return hex.toString();
	}

	@Override
	public byte[] getBytes(int maxSize, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		return valueBuffer == null && data == null ? new byte[] { byteValue } : bytes();
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return valueBuffer == null && data == null ? (Object) Integer.valueOf(byteValue) : bytes();
	}

	/** A one-byte value copies as its own class, so a scrollable result set's row reads as the cursor's value. */
	@Override
	public ColumnDataBase createValueCopy() throws SQLException {
		return valueBuffer == null && data == null ? (ColumnDataBase) clone() : this;
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof BinaryValueBase) {
			BinaryValueBase s = (BinaryValueBase) source;
			byteValue = s.byteValue;
			// The copy gets bytes of its own: the source's buffer takes the next row's.
			valueBuffer = s.valueBuffer == null ? null : new ChunkedByteBuffer(1);
			if (valueBuffer != null)
				valueBuffer.setData(s.valueBuffer.toByteArray());
			data = s.data;
		}
	}
}
