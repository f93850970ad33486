package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ChunkedByteBuffer;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.InputStream;
import java.sql.SQLException;

/**
 * A binary value held in a chunked buffer, read as bytes or a stream.
 */
public abstract class LobValue extends BinaryCodec {
	public ChunkedByteBuffer bytes;
	protected boolean needsReset;

	protected LobValue(BaseConnection connection, int typeOid) {
		super(connection, typeOid);
	}

	/** Frees the buffer of the last row. */
	public void release() throws SQLException {
		bytes = null;
		needsReset = true;
	}

	/** The bytes of the value, at most maxSize of them (-1: all). */
	public byte[] toBytes(int maxSize, BaseExceptions exceptions) {
		byte[] b = bytes == null ? new byte[0] : bytes.toByteArray();
		int limit = maxSize & Integer.MAX_VALUE;
		return limit != Integer.MAX_VALUE && limit < b.length ? java.util.Arrays.copyOf(b, limit) : b;
	}

	@Override
	public byte[] getBytes(int maxSize, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		return toBytes(maxSize, exceptions);
	}

	@Override
	public InputStream getBinaryStream(int maxSize, BaseConnection conn, BaseExceptions exceptions, boolean timing)
			throws SQLException {
		byte[] b = getBytes(maxSize, null, exceptions);
		return b == null ? null : new SizedInputStream(new java.io.ByteArrayInputStream(b), b.length, conn, exceptions);
	}

	/** The hex text form of bytea. */
	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		byte[] b = toBytes(-1, exceptions);
		StringBuilder sb = new StringBuilder(2 + b.length * 2).append("\\x");
		for (byte x : b)
			sb.append(Character.forDigit((x >> 4) & 0xf, 16)).append(Character.forDigit(x & 0xf, 16));
		int limit = maxSize & Integer.MAX_VALUE;
		return limit != Integer.MAX_VALUE && limit < sb.length() ? sb.substring(0, limit) : sb.toString();
	}

	/** A copy of the value's own class with a buffer of its own, which the next row leaves alone. */
	@Override
	public BinaryCodec copy() throws SQLException {
		LobValue v = (LobValue) clone();
		if (bytes != null) {
			v.bytes = new ChunkedByteBuffer(0);
			v.bytes.setData(bytes.toByteArray());
		}
		return v;
	}
}
