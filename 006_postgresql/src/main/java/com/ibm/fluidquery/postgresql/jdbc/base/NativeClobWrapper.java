/*
 * Passes every NativeClob call through to the wrapped clob, so a subclass overrides only the calls
 * it changes. SeekableNativeClob, for example, replaces reads, writes and searches, while length,
 * truncation and closing still reach the wrapped clob.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A NativeClob that hands its work to another one.
 */
public abstract class NativeClobWrapper implements NativeClob {
	protected final NativeClob wrapped;
	protected final BaseExceptions exceptions;

	protected NativeClobWrapper(NativeClob wrapped, BaseExceptions exceptions) {
		this.wrapped = wrapped;
		this.exceptions = exceptions;
	}

	public NativeClob getWrapped() {
		return wrapped;
	}

	@Override
	public long getLength() throws SQLException {
		return wrapped.getLength();
	}

	@Override
	public int read(char[] buf, int off, long pos, int len) throws SQLException {
		return wrapped.read(buf, off, pos, len);
	}

	@Override
	public int write(long pos, char[] chars, int offset, int len) throws SQLException {
		return wrapped.write(pos, chars, offset, len);
	}

	@Override
	public void truncate(long len) throws SQLException {
		wrapped.truncate(len);
	}

	@Override
	public long position(String search, long start) throws SQLException {
		return wrapped.position(search, start);
	}

	@Override
	public void close() throws SQLException {
		wrapped.close();
	}

	@Override
	public boolean isSeekable() {
		return wrapped.isSeekable();
	}

	@Override
	public boolean hasKnownLength() {
		return wrapped.hasKnownLength();
	}

	/**
	 * Always 0, whatever the wrapped clob reports: by the NativeClob contract, no read buffer is
	 * suggested in front of a wrapper.
	 */
	@Override
	public long getBufferSize() {
		return 0;
	}
}
