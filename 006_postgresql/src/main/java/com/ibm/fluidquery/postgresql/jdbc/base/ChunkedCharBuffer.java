package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Character data in chunks of 8192 chars, up to maxLength chars. It serves as the NativeClob of
 * a large character value.
 */
public class ChunkedCharBuffer implements NativeClob {
	private static final int CHUNK = 8192;
	private final long maxLength;
	private final BaseExceptions exceptions;
	private final List<char[]> chunks = new ArrayList<>();
	private long length;

	public ChunkedCharBuffer(int maxLength, BaseExceptions exceptions) {
		this.maxLength = maxLength;
		this.exceptions = exceptions;
	}

	private void put(long index, char c) {
		int chunk = (int) (index / CHUNK);
		while (chunks.size() <= chunk)
			chunks.add(new char[CHUNK]);
		chunks.get(chunk)[(int) (index % CHUNK)] = c;
	}

	private char at(long index) {
		return chunks.get((int) (index / CHUNK))[(int) (index % CHUNK)];
	}

	/** Appends everything the reader gives, up to maxLength chars. */
	public void fill(Reader reader) throws SQLException {
		write(length + 1, reader);
	}

	/** Writes what the reader gives from position pos (1-based) on. */
	public void write(long pos, Reader reader) throws SQLException {
		char[] buf = new char[4096];
		long at = pos - 1;
		try {
			int n;
			while ((n = reader.read(buf)) > 0) {
				for (int i = 0; i < n && at < maxLength; i++)
					put(at++, buf[i]);
				length = Math.max(length, at);
			}
		} catch (IOException e) {
			throw exceptions.wrapException(e);
		}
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

	/** Empties the buffer and keeps its first chunk. */
	public void reset() {
		while (chunks.size() > 1)
			chunks.remove(chunks.size() - 1);
		length = 0;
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
		for (; n < len && at < maxLength; n++)
			put(at++, chars[offset + n]);
		length = Math.max(length, at);
		return n;
	}

	@Override
	public void truncate(long len) {
		length = Math.min(length, len);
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

	@Override
	public void close() {
		reset();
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
