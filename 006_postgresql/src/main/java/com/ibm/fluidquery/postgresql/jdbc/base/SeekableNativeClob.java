/*
 * Lets a forward-only clob be read at any position. Reads pull the wrapped clob forward into a
 * char buffer up to the last char asked for, then answer from that buffer; writes and searches
 * first copy the whole clob.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Makes a clob that can only be read forward readable at any position, by copying what was read
 * into a char buffer.
 */
public class SeekableNativeClob extends NativeClobWrapper {
	private final ChunkedCharBuffer copy;
	private long copied;

	public SeekableNativeClob(NativeClob wrapped, BaseExceptions exceptions) {
		super(wrapped, exceptions);
		copy = new ChunkedCharBuffer(Integer.MAX_VALUE, exceptions);
	}

	private void copyUpTo(long end) throws SQLException {
		char[] chunk = new char[4096];
		while (copied < end) {
			// Continues from the first char not yet copied, in chunks of at most 4096; reading 100
			// chars at position 5000 copies 4096 chars, then 1003.
			int n = wrapped.read(chunk, 0, copied + 1, (int) Math.min(chunk.length, end - copied));
			// When the wrapped clob yields nothing more, the copy stops early and the buffer
			// answers with what it holds.
			if (n <= 0)
				break;
			copy.write(copied + 1, chunk, 0, n);
			copied += n;
		}
	}

	@Override
	public int read(char[] buf, int off, long pos, int len) throws SQLException {
		copyUpTo(pos - 1 + len);
		return copy.read(buf, off, pos, len);
	}

	@Override
	public int write(long pos, char[] chars, int offset, int len) throws SQLException {
		copyUpTo(getLength());
		// Writes change only the buffer; the wrapped clob is left as it was.
		return copy.write(pos, chars, offset, len);
	}

	@Override
	public long position(String search, long start) throws SQLException {
		copyUpTo(getLength());
		return copy.position(search, start);
	}

	@Override
	public boolean isSeekable() {
		return true;
	}
}
