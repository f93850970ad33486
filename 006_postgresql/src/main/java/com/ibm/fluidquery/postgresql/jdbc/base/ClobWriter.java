/*
 * A Writer that stores characters into a NativeClob, starting at a 1-based position that advances
 * by each write's count.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.IOException;
import java.io.Writer;
import java.sql.SQLException;

/**
 * Writes characters into a Clob from a 1-based position on.
 */
public class ClobWriter extends Writer {
	private final NativeClob nativeClob;
	private long position;

	public ClobWriter(ClobImpl clob, NativeClob nativeClob, long pos, Object syncLock, BaseExceptions exceptions) {
		// The given lock object becomes the Writer's lock, so every write synchronizes on it.
		super(syncLock);
		this.nativeClob = nativeClob;
		this.position = pos;
	}

	@Override
	public void write(char[] buf, int off, int len) throws IOException {
		synchronized (lock) {
			try {
				// The position advances by the count that the clob reports as written.
				position += nativeClob.write(position, buf, off, len);
			} catch (SQLException e) {
				// The Writer contract permits only IOException, so SQL failures are wrapped and
				// keep their cause.
				throw new IOException(e.getMessage(), e);
			}
		}
	}

	@Override
	public void flush() {
	}

	@Override
	public void close() {
	}
}
