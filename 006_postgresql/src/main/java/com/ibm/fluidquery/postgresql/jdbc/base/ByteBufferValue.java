/*
 * Keeps a value as raw bytes, valid in data[0..dataLength), with copyFrom copying those bytes into
 * this value's own array.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A value held as raw bytes in data[0..dataLength).
 */
public abstract class ByteBufferValue extends BinaryCodec {
	public byte[] data;
	public int dataLength;

	protected ByteBufferValue(BaseConnection connection, int typeOid, int size) {
		super(connection, typeOid);
		// The array always has at least one byte, even for a size of 0.
		data = new byte[Math.max(size, 1)];
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		if (source instanceof ByteBufferValue) {
			ByteBufferValue other = (ByteBufferValue) source;
			// The array is reused when it is large enough and replaced only when it is too small.
			if (data.length < other.dataLength)
				data = new byte[other.dataLength];
			System.arraycopy(other.data, 0, data, 0, Math.max(other.dataLength, 0));
			dataLength = other.dataLength;
		}
	}
}
