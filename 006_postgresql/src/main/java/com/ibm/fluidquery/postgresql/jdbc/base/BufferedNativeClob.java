/*
 * Puts a one-block cache in front of a wrapped clob. A read shorter than the block is served from
 * the cached block, which is refilled from the read position whenever the requested range is not
 * inside it. Longer reads go straight to the wrapped clob. Writes and truncation drop the cache,
 * so later reads see the changed data.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Reads the wrapped clob in blocks of the given size and serves small reads from the last block.
 */
public class BufferedNativeClob extends NativeClobWrapper {
	private final char[] block;
	/**
	 * -1 means that no block is cached.
	 */
	private long blockStart = -1;
	private int blockLength;

	public BufferedNativeClob(int size, NativeClob wrapped, BaseExceptions exceptions) {
		super(wrapped, exceptions);
		block = new char[size];
	}

	@Override
	public int read(char[] buf, int off, long pos, int len) throws SQLException {
		if (len >= block.length)
			return wrapped.read(buf, off, pos, len);
		// For example, with a 1024-char block, a read at pos 100 of 10 chars loads chars 100 to
		// 1123; a following read at pos 500 of 20 chars is served from the block without calling
		// the wrapped clob.
		if (blockStart < 0 || pos < blockStart || pos + len > blockStart + blockLength) {
			// A negative result from the wrapped read is stored as an empty block.
			blockLength = Math.max(wrapped.read(block, 0, pos, block.length), 0);
			blockStart = pos;
		}
		// Near the end of the data the block can be shorter than the request, so the count is
		// clipped; 0 means nothing lies at that position.
		int n = (int) Math.min(len, blockStart + blockLength - pos);
		if (n <= 0)
			return 0;
		System.arraycopy(block, (int) (pos - blockStart), buf, off, n);
		return n;
	}

	@Override
	public int write(long pos, char[] chars, int offset, int len) throws SQLException {
		blockStart = -1;
		return wrapped.write(pos, chars, offset, len);
	}

	@Override
	public void truncate(long len) throws SQLException {
		blockStart = -1;
		wrapped.truncate(len);
	}
}
