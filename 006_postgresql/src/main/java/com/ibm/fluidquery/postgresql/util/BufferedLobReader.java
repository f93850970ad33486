package com.ibm.fluidquery.postgresql.util;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * A buffered reader sized for a lob of the given length (at most 128K chars of buffer).
 */
public class BufferedLobReader extends BufferedReader {
	public BufferedLobReader(Reader in, long length) {
		super(in, (int) Math.max(1, Math.min(length, 128 * 1024)));
	}
}
