package com.ibm.fluidquery.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * The chars of a reader as bytes, two per char (UTF-16, high byte first).
 */
public class ReaderInputStream extends InputStream {
	private final Reader reader;
	private int pendingLow = -1;

	public ReaderInputStream(Reader reader) {
		this.reader = reader;
	}

	@Override
	public int read() throws IOException {
		if (pendingLow >= 0) {
			int b = pendingLow;
			pendingLow = -1;
			return b;
		}
		int c = reader.read();
		if (c < 0)
			return -1;
		pendingLow = c & 0xff;
		return (c >> 8) & 0xff;
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}
}
