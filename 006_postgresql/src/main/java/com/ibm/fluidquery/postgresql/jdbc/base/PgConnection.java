/*
 * A Reader over a window of a NativeClob. It keeps a 0-based position and an exclusive end, asks
 * the clob for at most the chars that are left, and wraps clob failures in IOException as Reader
 * requires.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

/**
 * Reads a Clob's characters (the char twin of ClobInputStream): from a 1-based start position,
 * at most the given length.
 */
public class PgConnection extends Reader {
	private final NativeClob nativeClob;
	private final long end;
	private long position;
	private long mark;
	public boolean closeNative;

	public PgConnection(ClobImpl clob, NativeClob nativeClob, BaseExceptions exceptions) throws SQLException {
		this(clob, nativeClob, 1, nativeClob.getLength(), exceptions);
	}

	public PgConnection(ClobImpl clob, NativeClob nativeClob, long pos, long len, BaseExceptions exceptions) {
		this.nativeClob = nativeClob;
		// The start is 1-based as passed in and 0-based inside: pos 3 with len 10 gives position 2
		// and end 12, so chars 3 to 12 are read.
		this.position = pos - 1;
		this.mark = position;
		this.end = pos - 1 + len;
	}

	@Override
	public int read(char[] buf, int off, int len) throws IOException {
		if (position >= end)
			return -1;
		int want = (int) Math.min(len, end - position);
		try {
			int n = nativeClob.read(buf, off, position + 1, want);
			// A read that yields no chars is reported as end of stream, even before end is
			// reached.
			if (n <= 0)
				return -1;
			position += n;
			return n;
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	@Override
	public boolean markSupported() {
		return true;
	}

	@Override
	public void mark(int limit) {
		// The limit is ignored; before any mark, reset returns to the start.
		mark = position;
	}

	@Override
	public void reset() {
		position = mark;
	}

	@Override
	public void close() throws IOException {
		try {
			if (closeNative)
				nativeClob.close();
		} catch (SQLException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
