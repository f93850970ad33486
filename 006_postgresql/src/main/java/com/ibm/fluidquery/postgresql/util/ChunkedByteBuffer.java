package com.ibm.fluidquery.postgresql.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Growable byte store written at given offsets; complete once a stream was written to its end.
 */
public class ChunkedByteBuffer {
	private byte[] data;
	private long length;
	public boolean complete;
	private int mode;

	public ChunkedByteBuffer(int blockSize) {
		data = new byte[Math.max(blockSize, 16)];
	}

	/** Mode 2 reuses the buffer for a new value. */
	public void setMode(int mode) {
		this.mode = mode;
		if (mode == 2) {
			length = 0;
			complete = false;
		}
	}

	private void ensure(long size) {
		if (size > data.length)
			data = Arrays.copyOf(data, (int) Math.max(size, data.length * 2L));
	}

	public void write(long offset, byte b) {
		ensure(offset + 1);
		data[(int) offset] = b;
		length = Math.max(length, offset + 1);
	}

	public void write(long offset, InputStream in) throws IOException {
		long pos = offset;
		byte[] chunk = new byte[8192];
		int n;
		while ((n = in.read(chunk)) > 0) {
			ensure(pos + n);
			System.arraycopy(chunk, 0, data, (int) pos, n);
			pos += n;
		}
		length = Math.max(length, pos);
		complete = true;
	}

	public void write(long offset, byte[] b, int off, int len) throws CharsetException {
		ensure(offset + len);
		System.arraycopy(b, off, data, (int) offset, len);
		length = Math.max(length, offset + len);
	}

	public void write(byte[] b, int off, int len) {
		ensure(length + len);
		System.arraycopy(b, off, data, (int) length, len);
		length += len;
	}

	/** Drops the data; keep says whether the buffer may be reused. */
	public void release(boolean keep) throws CharsetException {
		length = 0;
		complete = false;
		if (!keep)
			data = new byte[16];
	}

	public void truncate(long newLength) throws CharsetException {
		length = Math.min(length, newLength);
	}

	public byte byteAt(long offset) {
		return data[(int) offset];
	}

	public long length() {
		return length;
	}

	public byte[] toByteArray() {
		return Arrays.copyOf(data, (int) length);
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data, 0, (int) length);
	}

	// Used by the SparkSQL driver (long values read in pieces, HTTP request bodies).

	/** Appends v as 8 bytes, most significant first. */
	public void writeLong(long v) throws CharsetException {
		byte[] b = new byte[8];
		for (int i = 7; i >= 0; i--, v >>>= 8)
			b[i] = (byte) v;
		write(b, 0, 8);
	}

	/** The bytes from offset to the end. */
	public byte[] getChunk(long offset) {
		return Arrays.copyOfRange(data, (int) offset, (int) length);
	}

	/** Copies up to len bytes from index into b; returns the number copied. */
	public int read(int index, byte[] b, int off, int len) throws CharsetException {
		if (index < 0 || index > length)
			throw new CharsetException(6031, "Read past the end of the data");
		int n = (int) Math.max(0, Math.min(len, length - index));
		System.arraycopy(data, index, b, off, n);
		return n;
	}

	/** Makes bytes (none when null) the whole content. */
	public void setData(byte[] bytes) {
		setMode(2);
		if (bytes != null)
			write(bytes, 0, bytes.length);
	}
}
