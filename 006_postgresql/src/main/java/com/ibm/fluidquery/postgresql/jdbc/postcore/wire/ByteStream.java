package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Buffered reader of the server's byte stream. buffer[position..limit) holds bytes read from the
 * socket and not yet consumed. Integers are big-endian, as on the wire.
 */
public class ByteStream {
	public byte[] buffer;
	public int position;
	public int limit;
	protected InputStream in;
	protected PgSession session;

	public ByteStream(PgSession session, InputStream in, int size) {
		this.session = session;
		this.in = in;
		this.buffer = new byte[size];
	}

	/**
	 * Makes sure at least count unread bytes are in the buffer, moving the unread bytes to the
	 * front and reading from the socket as needed.
	 */
	public void fill(int count) throws SQLException {
		int available = limit - position;
		if (available >= count)
			return;
		if (position > 0) {
			System.arraycopy(buffer, position, buffer, 0, available);
			limit = available;
			position = 0;
		}
		if (count > buffer.length) {
			byte[] bigger = new byte[Math.max(count, buffer.length * 2)];
			System.arraycopy(buffer, 0, bigger, 0, limit);
			buffer = bigger;
		}
		while (limit - position < count) {
			int n = readMore(buffer, limit, buffer.length - limit);
			limit += n;
		}
	}

	/** Reads at least one byte from the source into b, or fails at end of stream. */
	protected int readMore(byte[] b, int off, int len) throws SQLException {
		try {
			int n = in.read(b, off, len);
			if (n < 0)
				throw ioError(new IOException("Connection closed by the server"));
			return n;
		} catch (IOException e) {
			throw ioError(e);
		}
	}

	protected SQLException ioError(IOException e) {
		if (session != null && session.errorFactory != null)
			return session.errorFactory.createWithState(6001, new String[] { e.getMessage() }, "08S01", 0);
		return new SQLException(e.getMessage(), "08S01", e);
	}

	public byte readByte() throws SQLException {
		if (position >= limit)
			fill(1);
		return buffer[position++];
	}

	public short readShort() throws SQLException {
		fill(2);
		short v = (short) (((buffer[position] & 0xff) << 8) | (buffer[position + 1] & 0xff));
		position += 2;
		return v;
	}

	public int readInt() throws SQLException {
		fill(4);
		int v = ((buffer[position] & 0xff) << 24) | ((buffer[position + 1] & 0xff) << 16)
				| ((buffer[position + 2] & 0xff) << 8) | (buffer[position + 3] & 0xff);
		position += 4;
		return v;
	}

	/** The length word in front of a field value; -1 marks NULL. */
	public int readLength() throws SQLException {
		return readInt();
	}

	/** An 8-byte binary integer. */
	public long readValue() throws SQLException {
		long high = readInt() & 0xffffffffL;
		long low = readInt() & 0xffffffffL;
		return (high << 32) | low;
	}

	public boolean readBoolean() throws SQLException {
		return readByte() != 0;
	}

	public void readBytes(byte[] b, int off, int len) throws SQLException {
		readFully(b, off, len);
	}

	public void readFully(byte[] b, int off, int len) throws SQLException {
		int done = 0;
		while (done < len)
			done += read(b, off + done, len - done);
	}

	/** Reads up to len bytes, at least one, and returns the count. */
	public int read(byte[] b, int off, int len) throws SQLException {
		if (len <= 0)
			return 0;
		if (position >= limit) {
			if (len >= buffer.length)
				return readMore(b, off, len);
			position = limit = 0;
			limit = readMore(buffer, 0, buffer.length);
		}
		int n = Math.min(len, limit - position);
		System.arraycopy(buffer, position, b, off, n);
		position += n;
		return n;
	}

	public byte[] readBlock(int len) throws SQLException {
		byte[] b = new byte[len];
		readFully(b, 0, len);
		return b;
	}

	/** The next len bytes as a stream; they are read now so the wire stays in step. */
	public InputStream readStream(int len) throws SQLException {
		return new ByteArrayInputStream(readBlock(len));
	}

	/** The next len bytes are hex digits; the stream gives the bytes they stand for. */
	public InputStream readHexStream(int len) throws SQLException {
		byte[] hex = readBlock(len);
		byte[] out = new byte[len / 2];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) ((Character.digit(hex[2 * i], 16) << 4) | Character.digit(hex[2 * i + 1], 16));
		return new ByteArrayInputStream(out);
	}

	/** The next len bytes are bytea in escape format (backslash octal escapes). */
	public InputStream readEncodedStream(int len) throws SQLException {
		byte[] src = readBlock(len);
		ByteArrayOutputStream out = new ByteArrayOutputStream(len);
		for (int i = 0; i < len; i++) {
			if (src[i] == '\\' && i + 1 < len) {
				if (src[i + 1] == '\\') {
					out.write('\\');
					i++;
				} else if (i + 3 < len) {
					out.write(((src[i + 1] - '0') << 6) | ((src[i + 2] - '0') << 3) | (src[i + 3] - '0'));
					i += 3;
				}
			} else {
				out.write(src[i]);
			}
		}
		return new ByteArrayInputStream(out.toByteArray());
	}

	public void skip(int len) throws SQLException {
		while (len > 0) {
			if (position >= limit)
				fill(1);
			int n = Math.min(len, limit - position);
			position += n;
			len -= n;
		}
	}

	/**
	 * Called when a new request has been sent: what is still unread belongs to earlier answers
	 * (such as the rest of the SASL mechanism list) and is dropped.
	 */
	public void resetState() {
		position = limit;
	}
}
