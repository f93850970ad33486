package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import java.sql.SQLException;

/**
 * In-memory copy of responses that belong to a handler that lost the shared input to another one.
 */
public class MessageBuffer extends ByteStream {

	public MessageBuffer(PgSession session) {
		super(session, null, 256);
	}

	public void reset() {
		position = 0;
		limit = 0;
	}

	public void append(byte[] bytes) {
		if (limit + bytes.length > buffer.length) {
			byte[] bigger = new byte[Math.max(buffer.length * 2, limit + bytes.length)];
			System.arraycopy(buffer, 0, bigger, 0, limit);
			buffer = bigger;
		}
		System.arraycopy(bytes, 0, buffer, limit, bytes.length);
		limit += bytes.length;
	}

	/** The buffered answers are still to be read. */
	@Override
	public void resetState() {
	}

	@Override
	public void fill(int count) throws SQLException {
		if (limit - position < count)
			throw new SQLException("Unexpected end of buffered responses", "08S01");
	}

	@Override
	protected int readMore(byte[] b, int off, int len) throws SQLException {
		throw new SQLException("Unexpected end of buffered responses", "08S01");
	}
}
