/*
 * Wraps a stream, reports a length fixed at construction and returns end of stream once limit
 * bytes, a public field, have been read.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An input stream that knows its length (-1 if unknown) and stops after limit bytes.
 */
public class SizedInputStream extends FilterInputStream {
	private final long length;
	public long limit = Long.MAX_VALUE;
	private long read;

	public SizedInputStream(InputStream in, long length, BaseConnection connection, BaseExceptions exceptions) {
		super(in);
		this.length = length;
	}

	public long length() {
		return length;
	}

	@Override
	public int read() throws IOException {
		if (read >= limit)
			return -1;
		int b = super.read();
		if (b >= 0)
			read++;
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		if (read >= limit)
			return -1;
		// The request is cut to what is left of limit; for example, with limit 10 and 7 bytes
		// already read, at most 3 are read.
		int n = super.read(b, off, (int) Math.min(len, limit - read));
		if (n > 0)
			read += n;
		return n;
	}
}
