package com.ibm.fluidquery.postgresql.util;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Collects text as bytes in a given character set.
 */
public class UtilStringStream extends ByteArrayOutputStream {
	public void writeString(String s, Decoder encoding) {
		byte[] b = encoding == null ? s.getBytes(StandardCharsets.UTF_8) : encoding.encode(s);
		write(b, 0, b.length);
	}
}
