package com.ibm.fluidquery.postgresql.jdbc.base;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes ASCII bytes into a Clob from a 1-based position on, one char per byte.
 */
public class ClobOutputStream extends OutputStream {
	private final ClobWriter writer;

	public ClobOutputStream(ClobImpl clob, NativeClob nativeClob, long pos, Object syncLock, BaseExceptions exceptions) {
		writer = new ClobWriter(clob, nativeClob, pos, syncLock, exceptions);
	}

	@Override
	public void write(int b) throws IOException {
		writer.write(new char[] { (char) (b & 0xff) }, 0, 1);
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		char[] c = new char[len];
		for (int i = 0; i < len; i++)
			c[i] = (char) (b[off + i] & 0xff);
		writer.write(c, 0, len);
	}
}
