/*
 * Rebuilds chars from byte pairs, high byte first, reading the stream one byte at a time.
 */
package com.ibm.fluidquery.postgresql.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Reads back chars written by ReaderInputStream: two bytes per char, high byte first.
 */
public class CharacterStreamReader extends Reader {
	private final InputStream in;

	public CharacterStreamReader(InputStream in) {
		this.in = in;
	}

	@Override
	public int read(char[] buf, int off, int len) throws IOException {
		int n = 0;
		while (n < len) {
			int hi = in.read();
			if (hi < 0)
				break;
			int lo = in.read();
			if (lo < 0)
				break;
			// Bytes 0x00 and 0x41 give 'A'; a lone trailing byte is read and discarded.
			buf[off + n++] = (char) ((hi << 8) | lo);
		}
		// Returns -1 only when a non-zero request read nothing.
		return n == 0 && len > 0 ? -1 : n;
	}

	@Override
	public void close() throws IOException {
		in.close();
	}
}
