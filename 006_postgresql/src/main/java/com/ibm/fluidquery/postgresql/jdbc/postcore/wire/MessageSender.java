package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;
import com.ibm.fluidquery.postgresql.jdbc.postcore.ProtocolWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Calendar;

/**
 * Builds outgoing protocol messages in a buffer and sends them. Each message is a type byte and
 * a 4-byte length that is filled in when the message is closed. Type 0 starts a message without a
 * type byte (startup, SSL and cancel requests); type 1 starts raw bytes without any header.
 */
public class MessageSender implements ProtocolWriter {
	private final PgSession session;
	private OutputStream out;
	private byte[] buf = new byte[8192];
	private int count;
	private int lengthPos = -1;
	private char firstType;
	private QueryMode mode = QueryMode.DEFAULT;

	public MessageSender(PgSession session, OutputStream out) {
		this.session = session;
		this.out = out;
	}

	void setOutput(OutputStream out) {
		this.out = out;
	}

	/**
	 * Starts a new message. A deferred BEGIN of the session is run first. With flush, bytes still
	 * buffered are sent before the buffer is reused.
	 */
	public void begin(char type, QueryMode mode, boolean flush) throws SQLException {
		if (flush && count > 0)
			send();
		if (session.deferredBegin && type != 'X' && type > 1) {
			session.deferredBegin = false;
			session.runDeferredBegin();
		}
		count = 0;
		lengthPos = -1;
		this.mode = mode;
		firstType = type;
		open(type);
	}

	private void open(char type) {
		if (type == 1)
			return;
		if (type != 0)
			put((byte) type);
		lengthPos = count;
		count += 4;
		ensure(0);
	}

	/** Fills in the length of the current message. */
	public void closeMessage() {
		if (lengthPos >= 0) {
			int len = count - lengthPos;
			buf[lengthPos] = (byte) (len >>> 24);
			buf[lengthPos + 1] = (byte) (len >>> 16);
			buf[lengthPos + 2] = (byte) (len >>> 8);
			buf[lengthPos + 3] = (byte) len;
			lengthPos = -1;
		}
	}

	public void nextMessage(char type) {
		closeMessage();
		open(type);
	}

	/** Ends the current message with an empty message of the given type, such as Sync. */
	public void finishWith(char type) {
		nextMessage(type);
		closeMessage();
	}

	/** Drops what was sent and starts again with the type the buffer began with. */
	public void restartMessage() {
		count = 0;
		lengthPos = -1;
		open(firstType);
	}

	/** Ends a string written raw (the SASL mechanism name) with its terminator. */
	public void endMessage() {
		put((byte) 0);
	}

	public byte[] toByteArray() {
		byte[] copy = new byte[count];
		System.arraycopy(buf, 0, copy, 0, count);
		return copy;
	}

	public void send() throws SQLException {
		closeMessage();
		try {
			out.write(buf, 0, count);
			out.flush();
		} catch (IOException e) {
			throw session.errorFactory.createWithState(6001, new String[] { e.getMessage() }, "08S01", 0);
		}
		count = 0;
	}

	public void flush() {
		try {
			out.flush();
		} catch (IOException e) {
			// a failed flush shows as a failed read of the answer
		}
	}

	// Primitive writers --------------------------------------------------

	private void ensure(int more) {
		if (count + more > buf.length) {
			byte[] bigger = new byte[Math.max(buf.length * 2, count + more)];
			System.arraycopy(buf, 0, bigger, 0, count);
			buf = bigger;
		}
	}

	private void put(byte b) {
		ensure(1);
		buf[count++] = b;
	}

	@Override
	public void writeByte(byte b) {
		put(b);
	}

	@Override
	public void writeBytes(byte[] b, int off, int len) {
		ensure(len);
		System.arraycopy(b, off, buf, count, len);
		count += len;
	}

	public void writeShort(int v) {
		put((byte) (v >>> 8));
		put((byte) v);
	}

	public void writeZeroShort() {
		writeShort(0);
	}

	public void writeInt(int v) {
		put((byte) (v >>> 24));
		put((byte) (v >>> 16));
		put((byte) (v >>> 8));
		put((byte) v);
	}

	private void writeLong(long v) {
		writeInt((int) (v >>> 32));
		writeInt((int) v);
	}

	private byte[] encode(String s) {
		return session.getDecoder() == null ? s.getBytes(StandardCharsets.UTF_8) : session.getDecoder().encode(s);
	}

	/** A protocol string with its terminator; raw text in COPY data (PARALLEL). */
	@Override
	public void writeString(String s) {
		byte[] b = encode(s);
		writeBytes(b, 0, b.length);
		if (mode != QueryMode.PARALLEL)
			put((byte) 0);
	}

	public void writeRawString(String s) {
		byte[] b = encode(s);
		writeBytes(b, 0, b.length);
	}

	public void writeEmptyString() {
		put((byte) 0);
	}

	public void writeNullByte() {
		put((byte) 0);
	}

	public void writeChars(char[] chars) {
		writeString(new String(chars));
	}

	/** The text of a simple query, terminated. */
	public void sendQuery(String sql) {
		byte[] b = encode(sql);
		writeBytes(b, 0, b.length);
		put((byte) 0);
	}

	// Bind parameter values (length word, then the value) -------------------

	/** A NULL parameter value. */
	public void writeNull() {
		writeInt(-1);
	}

	public void writeTextValue(String s) {
		if (s == null) {
			writeNull();
			return;
		}
		byte[] b = encode(s);
		writeInt(b.length);
		writeBytes(b, 0, b.length);
	}

	public void writeDefaultValue(String s) {
		writeTextValue(s);
	}

	public void writeBool(boolean v) {
		writeTextValue(v ? "t" : "f");
	}

	public void writeBit(boolean v) {
		writeTextValue(v ? "1" : "0");
	}

	/** Bits given as '0'/'1' characters, or else as the bits of each byte. */
	public void writeBitString(byte[] bits) {
		StringBuilder sb = new StringBuilder();
		boolean chars = true;
		for (byte b : bits)
			chars &= (b == '0' || b == '1');
		if (chars) {
			for (byte b : bits)
				sb.append((char) b);
		} else {
			for (byte b : bits)
				for (int i = 7; i >= 0; i--)
					sb.append(((b >> i) & 1) == 1 ? '1' : '0');
		}
		writeTextValue(sb.toString());
	}

	public void writeNumeric(long v) {
		writeTextValue(Long.toString(v));
	}

	public void writeBytea(byte[] b) {
		writeInt(b.length);
		writeBytes(b, 0, b.length);
	}

	public void writeByteaStream(InputStream in, long length) throws SQLException {
		writeInt((int) length);
		byte[] chunk = new byte[8192];
		long left = length;
		try {
			while (left > 0) {
				int n = in.read(chunk, 0, (int) Math.min(chunk.length, left));
				if (n < 0)
					throw new IOException("Stream ended " + left + " bytes early");
				writeBytes(chunk, 0, n);
				left -= n;
			}
		} catch (IOException e) {
			throw session.errorFactory.create(6001, new String[] { e.getMessage() });
		}
	}

	public void writeInt2(short v) {
		writeInt(2);
		writeShort(v);
	}

	public void writeInt4(int v) {
		writeInt(4);
		writeInt(v);
	}

	public void writeInt8(long v) {
		writeInt(8);
		writeLong(v);
	}

	public void writeFloat4(float v) {
		writeInt(4);
		writeInt(Float.floatToIntBits(v));
	}

	public void writeFloat8(double v) {
		writeInt(8);
		writeLong(Double.doubleToLongBits(v));
	}

	public void writeDate(java.sql.Date d) {
		writeTextValue(d.toString());
	}

	public void writeDateOfTimestamp(DateTimeValue ts) {
		writeTextValue(datePart(ts));
	}

	public void writeTime(Time t) {
		Calendar c = Calendar.getInstance();
		c.setTime(t);
		writeTextValue(String.format("%02d:%02d:%02d.%03d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				c.get(Calendar.SECOND), c.get(Calendar.MILLISECOND)));
	}

	public void writeTimeOfTimestamp(DateTimeValue ts) {
		writeTextValue(timePart(ts));
	}

	public void writeTimestamp(DateTimeValue ts) {
		writeTextValue(datePart(ts) + " " + timePart(ts));
	}

	public void writeTimestampOfTime(Time t) {
		writeTextValue(new java.sql.Timestamp(t.getTime()).toString());
	}

	public void writeTimestampOfDate(java.sql.Date d) {
		writeTextValue(d.toString() + " 00:00:00");
	}

	private static String datePart(DateTimeValue ts) {
		int year = ts.getYear();
		String y = year <= 0 ? String.format("%04d", 1 - year) : String.format("%04d", year);
		return y + String.format("-%02d-%02d", ts.getMonth() + 1, ts.getDay()) + (year <= 0 ? " BC" : "");
	}

	private static String timePart(DateTimeValue ts) {
		return String.format("%02d:%02d:%02d.%09d", ts.getHour(), ts.getMinute(), ts.getSecond(), ts.getNanos());
	}

	// ProtocolWriter (COPY data in CSV) --------------------------------------

	@Override
	public void writeCode(byte v) {
		put(v);
	}

	/** A binary value in the hex form of bytea. */
	@Override
	public void writeByteArray(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2 + 2).append("\\x");
		for (byte b : bytes)
			sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
		writeRawString(sb.toString());
	}

	/** A text value quoted for the COPY CSV format, with the quote character doubled inside. */
	@Override
	public void writeCString(String s) {
		String q = String.valueOf((char) 0x7f);
		writeRawString(q + s.replace(q, q + q) + q);
	}

	@Override
	public void writeFromReader(Reader reader) throws IOException {
		StringBuilder sb = new StringBuilder();
		char[] chunk = new char[4096];
		int n;
		while ((n = reader.read(chunk)) > 0)
			sb.append(chunk, 0, n);
		writeCString(sb.toString());
	}

	public void writeDelimiter(byte b) {
		put(b);
	}
}
