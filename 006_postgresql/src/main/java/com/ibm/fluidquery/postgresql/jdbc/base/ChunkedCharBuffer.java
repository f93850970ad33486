package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Character data in chunks of the given size. It serves as the NativeClob of a large character
 * value. fill writes from the fill position, which reset moves back to the start, and ends the
 * data there.
 */
public class ChunkedCharBuffer implements NativeClob {
	private final int chunkSize;
	private final BaseExceptions exceptions;
	private final List<char[]> chunks = new ArrayList<>();
	private long length;
	private long fillPosition;

	public ChunkedCharBuffer(int chunkSize, BaseExceptions exceptions) {
		this.chunkSize = Math.max(1, Math.min(chunkSize, 1 << 20));
		this.exceptions = exceptions;
	}

	private void put(long index, char c) {
		int chunk = (int) (index / chunkSize);
		while (chunks.size() <= chunk)
			chunks.add(new char[chunkSize]);
		chunks.get(chunk)[(int) (index % chunkSize)] = c;
	}

	private char at(long index) {
		return chunks.get((int) (index / chunkSize))[(int) (index % chunkSize)];
	}

	/** Writes what the reader gives at the fill position; the data ends where the reader does. */
	public void fill(Reader reader) throws SQLException {
		write(fillPosition + 1, reader);
		length = fillPosition;
	}

	/** Writes what the reader gives from position pos (1-based) on. */
	public void write(long pos, Reader reader) throws SQLException {
		char[] buf = new char[4096];
		long at = pos - 1;
		try {
			int n;
			while ((n = reader.read(buf)) > 0) {
				for (int i = 0; i < n; i++)
					put(at++, buf[i]);
				length = Math.max(length, at);
			}
		} catch (IOException e) {
			throw exceptions.wrapException(e);
		}
		fillPosition = at;
	}

	public Reader openReader() {
		StringBuilder sb = new StringBuilder((int) Math.min(length, Integer.MAX_VALUE));
		for (long i = 0; i < length; i++)
			sb.append(at(i));
		return new StringReader(sb.toString());
	}

	public int readChars(char[] buf, int off, long pos, int len) {
		int n = (int) Math.max(0, Math.min(len, length - (pos - 1)));
		for (int i = 0; i < n; i++)
			buf[off + i] = at(pos - 1 + i);
		return n;
	}

	public long length() {
		return length;
	}

	public int getChunkCount() {
		return chunks.size();
	}

	/** Moves the fill position back to the start; the data stays until the next fill. */
	public void reset() {
		fillPosition = 0;
	}

	@Override
	public long getLength() {
		return length;
	}

	@Override
	public int read(char[] buf, int off, long pos, int len) {
		return readChars(buf, off, pos, len);
	}

	@Override
	public int write(long pos, char[] chars, int offset, int len) {
		long at = pos - 1;
		int n = 0;
		for (; n < len; n++)
			put(at++, chars[offset + n]);
		length = Math.max(length, at);
		return n;
	}

	@Override
	public void truncate(long len) {
		length = Math.min(length, len);
		fillPosition = Math.min(fillPosition, length);
	}

	@Override
	public long position(String search, long start) {
		String all;
		try (Reader r = openReader()) {
			char[] c = new char[(int) length];
			int n = r.read(c);
			all = new String(c, 0, Math.max(n, 0));
		} catch (IOException e) {
			return -1;
		}
		int i = all.indexOf(search, (int) Math.max(start - 1, 0));
		return i < 0 ? -1 : i + 1;
	}

	/** Frees the data. */
	@Override
	public void close() {
		chunks.clear();
		length = 0;
		fillPosition = 0;
	}

	@Override
	public boolean isSeekable() {
		return true;
	}

	@Override
	public boolean hasKnownLength() {
		return true;
	}

	@Override
	public long getBufferSize() {
		return 0;
	}
}
