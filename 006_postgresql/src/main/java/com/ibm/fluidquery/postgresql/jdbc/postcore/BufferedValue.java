/*
 * Holds one character column value read from the server's wire stream and serves it through the
 * JDBC getters. readFrom picks the form by length: short values stay as raw bytes that are decoded
 * on each access, and long ones are decoded once into a ChunkedCharBuffer. inMemory records which
 * form is live, and getString, the stream getters and getDouble branch on it. The other typed
 * getters parse the result of getString. writeTo and receiveFrom move the value through a
 * FieldOutput/FieldInput pair in one shared order, and releaseBuffer runs before each reload to
 * close or drop the previous character buffer.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.BoundedLengthReader;
import com.ibm.fluidquery.postgresql.jdbc.base.ChunkedCharBuffer;
import com.ibm.fluidquery.postgresql.jdbc.base.ClobImpl;
import com.ibm.fluidquery.postgresql.jdbc.base.DateTimeValue;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldInput;
import com.ibm.fluidquery.postgresql.jdbc.base.FieldOutput;
import com.ibm.fluidquery.postgresql.jdbc.base.SizedInputStream;
import com.ibm.fluidquery.postgresql.jdbc.base.StreamOwner;
import com.ibm.fluidquery.postgresql.jdbc.postcore.wire.ByteStream;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Decoder;
import com.ibm.fluidquery.postgresql.util.ReaderInputStream;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;

/**
 * Character value that keeps short data as undecoded bytes and decodes longer
 * data into a chunked character buffer.
 */
public class BufferedValue extends BinaryCodec implements StreamOwner,
		StreamDecodable {
	// Holds decoded characters for values of at least inlineThreshold bytes.
	protected ChunkedCharBuffer buffer;

	/**
	 * True while buffer holds filled data that has not been closed; closeBuffer and releaseBuffer
	 * act on it, and ensureBuffered uses it to decode in-memory bytes only once.
	 */
	protected boolean bufferOpen;
	/**
	 * When false, getCharacterStream returns the buffer's reader unwrapped, so maxSize is not
	 * applied on the decoded path.
	 */
	protected boolean wrapEnabled = true;
	/**
	 * Copied from the connection; receiveFrom passes it to new ChunkedCharBuffers, with -1
	 * replaced by 2048.
	 */
	protected final int dataCacheSize;
	// Larger char buffers are not kept between calls.
	private static final int maxCachedChars = 65536;
	private static final char[] emptyChars = new char[0];

	/**
	 * Reused by getString across calls; it only grows, and reverts to emptyChars after any read
	 * that left it longer than maxCachedChars.
	 */
	private char[] charBuffer = BufferedValue.emptyChars; // Used to reduce
															// allocations.

	// Holds undecoded bytes for values shorter than inlineThreshold.
	protected byte[] byteBuffer = new byte[1];
	/**
	 * Count of valid bytes in byteBuffer; the array can be longer and hold stale bytes past this
	 * point.
	 */
	protected int byteLength;
	/**
	 * A length below this keeps the value as bytes (for example 100 bytes); 16384 or more (for
	 * example 20000) is decoded into buffer.
	 */
	public int inlineThreshold = 16384; // Initial default
	/**
	 * True means byteBuffer and byteLength hold the value; false means buffer does.
	 */
	private boolean inMemory = false;

	protected Decoder decoder;

	public BufferedValue(AbstractPostgresConnection conn, int typeOid) {
		super();
		connection = conn.jdbcConnection;
		this.typeOid = typeOid;
		dataCacheSize = conn.jdbcConnection.getLongDataCacheSize();
		decoder = conn.queryExecutor.getDecoder();
	}

	/**
	 * Reads a four-byte length, then that many bytes; a negative length marks SQL NULL and nothing
	 * more is read.
	 */
	@Override
	public void readFrom(ByteStream input) throws SQLException {
		try {
			// Closes or drops the previous value's decoded buffer before the new value overwrites
			// the state.
			releaseBuffer();
			byteLength = input.readInt();
			if (byteLength < 0) {
				isNull = true;
			} else {
				isNull = false;
				if (byteLength < inlineThreshold) {
					inMemory = true;
					readBytes(input, byteLength);
				} else {
					inMemory = false;
					readIntoChars(input, byteLength);
				}
			}
		} catch (CharsetException e) {
			throw connection.getExceptions().translate(e);
		}
	}

	/**
	 * Grows byteBuffer only when needed, so a column read row after row reuses one array.
	 */
	private void readBytes(ByteStream input, int length) throws SQLException {
		// must only be called if length < inlineThreshold
		if (length > byteBuffer.length) {
			byteBuffer = new byte[length];
		}
		input.readFully(byteBuffer, 0, length);
	}

	private void readIntoChars(ByteStream input, int length)
			throws SQLException, CharsetException {
		// Large portion of undecoded bytes, turn to chars
		if (buffer == null) {
			buffer = new ChunkedCharBuffer(2048, connection.getExceptions());
		} else {
			buffer.reset();
		}
		// Set before fill, so releaseBuffer still closes the buffer if decoding throws partway.
		bufferOpen = true;
		InputStream stream = input.readStream(length);
		Reader rdr = decoder.wrapReader(stream);
		buffer.fill(rdr);
	}

	/**
	 * The index is ignored; stored bytes and the buffer are kept for reuse.
	 */
	@Override
	public void markNull(int index) throws SQLException {
		isNull = true;
	}

	/**
	 * Clears the cached conversion along with the null flag; byteBuffer and buffer are kept for
	 * the next readFrom.
	 */
	@Override
	public void reset() {
		isNull = true;
		valueCached = false;
		cachedValue = null;
	}

	/**
	 * The source must be a BufferedValue, because it is cast after the base copy. A NULL source
	 * returns right after the old buffer is released.
	 */
	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		releaseBuffer();
		if (isNull) {
			return;
		}
		BufferedValue bv = (BufferedValue) source;
		if (bv.inMemory) {
			inMemory = true;
			if (byteBuffer.length < bv.byteBuffer.length) {
				byteBuffer = new byte[bv.byteBuffer.length];
			}
			byteLength = bv.byteLength;
			System.arraycopy(bv.byteBuffer, 0, byteBuffer, 0, byteLength);
		} else {
			inMemory = false;
			if (buffer == null) {
				// no size limit for a copied value
				buffer = new ChunkedCharBuffer(Integer.MAX_VALUE,
						connection.getExceptions());
			} else {
				buffer.truncate(0L);
			}
			// Streams the source's full decoded text (limit -1) into the cleared buffer from
			// position 1, the position getString reads from.
			buffer.write(1L, source.getCharacterStream(-1, connection,
					connection.getExceptions()));
			bufferOpen = true;
		}
		// Takes the source's decoder, so the copied bytes are decoded with the charset they were
		// read with.
		decoder = bv.decoder;
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		BufferedValue v = new BufferedValue((AbstractPostgresConnection) connection.implConnection, typeOid);
		v.copyFrom(this);
		return v;
	}

	/**
	 * In-memory values get a fresh decoding reader over the bytes on each call, with no size
	 * limit. Decoded values get the buffer's reader, which is bounded when wrapping is on.
	 * forUncached is not used.
	 */
	@Override
	public Reader getCharacterStream(int maxSize, BaseConnection conn,
			BaseExceptions exceptions, boolean forUncached) throws SQLException {
		if (isNull) {
			return null;
		} else if (inMemory) {
			try {
				InputStream input = new ByteArrayInputStream(byteBuffer, 0,
						byteLength);
				return decoder.wrapReader(input);
			} catch (CharsetException e) {
				SQLException x = exceptions.newException(6024);
				x.initCause(e);
				throw x;
			}
		} else {
			try {
				final int charLimit;
				if (maxSize == -1) {
					charLimit = -1;
				} else {
					// maxSize counts bytes and the reader limit counts chars, so it is halved: a
					// maxSize of 1000 gives a 500-character limit.
					charLimit = maxSize / 2;
				}
				Reader reader = buffer.openReader();
				if (wrapEnabled) {
					if (!(reader instanceof BoundedLengthReader)) {
						reader = new BoundedLengthReader(reader, -1, conn,
								exceptions);
					}
					if (maxSize != -1) {
						((BoundedLengthReader) reader).limit = charLimit;
					}
				}
				return reader;
			} catch (Exception e) {
				// Any failure, charset or otherwise, becomes exception 6024 with the original as
				// its cause.
				SQLException x = exceptions.newException(6024);
				x.initCause(e);
				throw x;
			}
		}
	}

	/**
	 * Exposes the same characters as getCharacterStream through a ReaderInputStream inside a
	 * SizedInputStream. Unlike the character path, maxSize is applied unhalved.
	 */
	@Override
	public InputStream getBinaryStream(int maxSize, BaseConnection conn,
			BaseExceptions exceptions, boolean forUncached) throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			Reader reader = null;
			if (inMemory) {
				InputStream input = new ByteArrayInputStream(byteBuffer, 0,
						byteLength);
				reader = decoder.wrapReader(input);
			} else {
				reader = buffer.openReader();
			}
			InputStream input = new ReaderInputStream(reader);
			if (!(input instanceof SizedInputStream)) {
				input = new SizedInputStream(input, -1L, conn, exceptions);
			}
			if (maxSize != -1) {
				((SizedInputStream) input).limit = maxSize;
			}
			return input;
		} catch (CharsetException e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
	}

	/**
	 * A maxSize of -1 means no limit. Decoded values are copied out of buffer from position 1
	 * through the reusable charBuffer; in-memory values go to getStringFromBytes.
	 */
	@Override
	public String getString(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		} else if (inMemory) {
			return getStringFromBytes(maxSize, exceptions);
		} else {
			try {
				long length = buffer.length();
				// With 100000 buffered characters and a maxSize of 500, only 500 characters are
				// returned.
				if (maxSize != -1 && length > maxSize) {
					length = maxSize;
				}
				// A String cannot hold Integer.MAX_VALUE or more characters, so such a value is
				// reported as 6024.
				if (length >= Integer.MAX_VALUE) {
					throw exceptions.newException(6024);
				} else {
					if (charBuffer.length < length) {
						charBuffer = new char[(int) length];
					}
					buffer.readChars(charBuffer, 0, 1L, charBuffer.length);
					String result = new String(charBuffer, 0, (int) length);
					// After a read of 100000 characters, charBuffer is longer than 65536, so the
					// array is dropped rather than kept.
					if (charBuffer.length > BufferedValue.maxCachedChars) {
						charBuffer = BufferedValue.emptyChars;
					}
					return result;
				}
			} catch (SQLException e) {
				// SQLExceptions pass through unchanged, so the 6024 above keeps its form; only
				// other exceptions are wrapped.
				throw e;
			} catch (Exception e) {
				SQLException x = exceptions.newException(6024);
				x.initCause(e);
				throw x;
			}
		}
	}

	/**
	 * The mask turns -1 into Integer.MAX_VALUE (no limit) and leaves non-negative sizes unchanged.
	 * With a maxSize of 10 and a 25-character decode, the first 10 characters are returned.
	 */
	private String getStringFromBytes(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		int maxLen = maxSize & Integer.MAX_VALUE;
		if (maxLen == Integer.MAX_VALUE) {
			try {
				return decoder.decodeString(byteBuffer, 0, byteLength);
			} catch (CharsetException e) {
				throw exceptions.translate(e);
			}
		}
		try {
			String result = decoder.decodeString(byteBuffer, 0, byteLength);
			if (maxLen < result.length()) {
				result = result.substring(0, maxLen);
			}
			return result;
		} catch (CharsetException e) {
			throw exceptions.translate(e);
		}
	}

	/**
	 * For type codes 164 and 165, a non-NULL value becomes a ClobImpl over the character buffer,
	 * and in-memory bytes are decoded into the buffer first. Other types return the decoded
	 * String.
	 */
	@Override
	public Object getObject() throws SQLException {
		if ((typeOid == 164) || (typeOid == 165)) {
			if (isNull) {
				return null;
			} else {
				try {
					ensureBuffered();
					buffer.reset();
					return new ClobImpl(buffer, connection, connection.getExceptions());
				} catch (CharsetException e) {
					throw new SQLException("Can't get Object");
				}
			}
		} else {
			return getString(-1, null);
		}
	}

	/**
	 * Decodes in-memory bytes into buffer once, so a Clob can be built over them. inMemory stays
	 * true, so getString and the stream getters keep reading the bytes. Values decoded by readFrom
	 * are left as they are.
	 */
	private void ensureBuffered() throws CharsetException, SQLException {
		if (inMemory && !bufferOpen) {
			if (buffer == null) {
				buffer = new ChunkedCharBuffer(2048, connection
						.getExceptions());
			} else {
				buffer.reset();
			}
			bufferOpen = true;
			InputStream is = new ByteArrayInputStream(byteBuffer, 0, byteLength);
			Reader rdr = decoder.wrapReader(is);
			buffer.fill(rdr);
		}
	}

	/**
	 * Takes the same Clob path as getObject, but with the caller's connection and exceptions;
	 * other types are rejected through unsupportedType.
	 */
	@Override
	public Clob getClob(BaseConnection conn, BaseExceptions exceptions)
			throws SQLException {
		if ((typeOid == 164) || (typeOid == 165)) {
			if (isNull) {
				return null;
			} else {
				try {
					ensureBuffered();
					buffer.reset();
					return new ClobImpl(buffer, conn, exceptions);
				} catch (CharsetException e) {
					SQLException x = exceptions.newException(6024);
					x.initCause(e);
					throw x;
				}
			}
		} else {
			throw unsupportedType(exceptions);
		}
	}

	/**
	 * Writes the NULL flag, then for non-NULL values a form flag followed by either the length and
	 * raw bytes or the decoded characters. receiveFrom reads them back in this order.
	 */
	@Override
	public void writeTo(FieldOutput output) throws SQLException {
		output.writeBoolean(isNull);
		if (isNull) {
			return;
		} else if (inMemory) {
			output.writeBoolean(true);
			output.writeInt(byteLength);
			output.write(byteBuffer, 0, byteLength);
		} else {
			output.writeBoolean(false);
			output.writeReader(buffer.openReader());
		}
	}

	/**
	 * Mirrors writeTo. A NULL value returns early and leaves the cached conversion in place.
	 */
	@Override
	public void receiveFrom(FieldInput input) throws SQLException {
		isNull = input.readBoolean();
		if (isNull) {
			return;
		}
		boolean isInMemory = input.readBoolean();
		if (isInMemory) {
			releaseBuffer();
			inMemory = true;
			int count = input.readInt();
			// Unlike readBytes, this reallocates whenever the size differs, so byteBuffer.length
			// ends up equal to byteLength.
			if ((byteBuffer == null) || (byteBuffer.length != count)) {
				byteBuffer = new byte[count];
			}
			input.readFully(byteBuffer, 0, count);
			byteLength = count;
		} else {
			inMemory = false;
			releaseBuffer();
			Reader reader = input.readReader();
			if (buffer == null) {
				int size;
				if (dataCacheSize == -1) {
					size = 2048;
				} else {
					size = dataCacheSize;
				}
				buffer = new ChunkedCharBuffer(size, connection.getExceptions());
			} else {
				buffer.reset();
			}
			bufferOpen = true;
			buffer.fill(reader);
		}
		valueCached = false;
		cachedValue = null;
	}

	@Override
	public boolean supportsStreaming() {
		return true;
	}

	@Override
	public void setWrapEnabled(boolean enable) {
		wrapEnabled = enable;
	}

	/* Standard getter methods. */
	@Override
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		// A NULL value gives 0. Every failure, including an SQLException from getString or an
		// out-of-range number, becomes 6024.
		byte value = 0;
		if (isNull) {
			return value;
		}
		try {
			value = Byte.parseByte(getString(-1, exceptions).trim());
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return value;
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}
		BigDecimal value = null;
		try {
			String str = getString(-1, exceptions);
			value = new BigDecimal(str.trim());
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return value;
	}

	/**
	 * Accepts true, t or 1 and false, f or 0 in any case after trimming, so " T " is true.
	 * Anything else, such as "yes", raises 6024, which the catch wraps as the cause of a second
	 * 6024.
	 */
	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		boolean value = false;
		if (isNull) {
			return value;
		}
		try {
			String str = getString(-1, exceptions).trim();
			if (str.equalsIgnoreCase("true") || str.equalsIgnoreCase("t")
					|| str.equalsIgnoreCase("1")) {
				value = true;
			} else if (str.equalsIgnoreCase("false") || str.equalsIgnoreCase("f")
					|| str.equalsIgnoreCase("0")) {
				value = false;
			} else {
				throw exceptions.newException(6024);
			}
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return value;
	}

	/**
	 * Converts the whole string with textDecoder, then keeps the first maxSize bytes: 10 bytes
	 * with a maxSize of 4 yield the first 4.
	 */
	@Override
	public byte[] getBytes(int maxSize, Decoder textDecoder,
			BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		byte[] value = null;
		try {
			byte[] buffer = null;
			String str = getString(-1, exceptions);
			value = toBytes(str, textDecoder, exceptions);
			if ((maxSize != -1) && (value.length > maxSize)) {
				buffer = new byte[maxSize];
				System.arraycopy(value, 0, buffer, 0, maxSize);
				value = buffer;
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return value;
	}

	/**
	 * Expects the yyyy-[m]m-[d]d form that Date.valueOf accepts; cal is not used.
	 */
	@Override
	public Date getDate(int cal, BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return null;
		}
		Date date = null;
		try {
			String str = null;
			str = getString(-1, exceptions).trim();
			date = Date.valueOf(str);
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return date;
	}

	@Override
	public Time getTime(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}
		Time time = null;
		try {
			String str = null;
			str = getString(-1, exceptions).trim();
			// From the javadoc - hh:mm:ss.
			time = Time.valueOf(str);
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return time;
	}

	@Override
	public DateTimeValue getTimestamp(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}
		try {
			String str = getString(-1, exceptions).trim();
			return DateTimeValue.parse(str);
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
	}

	/**
	 * A NULL value gives 0. SQLExceptions from getString pass through, and parse failures such as
	 * overflow become 6024; getInt, getLong and getFloat follow the same pattern.
	 */
	@Override
	public short getShort(BaseExceptions exceptions) throws SQLException {
		short sVal = 0;
		if (isNull) {
			return sVal;
		}
		try {
			String str = getString(-1, exceptions);
			sVal = Short.parseShort(str.trim());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return sVal;
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		int iVal = 0;
		if (isNull) {
			return iVal;
		}
		try {
			String str = getString(-1, exceptions);
			iVal = Integer.parseInt(str.trim());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return iVal;
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		long lVal = 0;
		if (isNull) {
			return lVal;
		}
		try {
			String str = getString(-1, exceptions);
			lVal = Long.parseLong(str.trim());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return lVal;
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		float fVal = 0F;
		if (isNull) {
			return fVal;
		}
		try {
			String str = getString(-1, exceptions);
			fVal = Float.parseFloat(str.trim());
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return fVal;
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		double dVal = 0;
		if (isNull) {
			return dVal;
		}
		try {
			String str = getString(-1, exceptions);
			if (inMemory) {
				return toDouble(str);
			} else {
				dVal = Double.parseDouble(str.trim());
			}
		} catch (SQLException e) {
			throw e;
		} catch (Exception e) {
			SQLException x = exceptions.newException(6024);
			x.initCause(e);
			throw x;
		}
		return dVal;
	}

	/**
	 * Closes only a buffer that holds a value kept outside memory; a buffer built by
	 * ensureBuffered stays open until releaseBuffer.
	 */
	@Override
	public void closeBuffer() throws SQLException {
		if (!inMemory && bufferOpen) {
			buffer.close();
			bufferOpen = false;
		}
	}

	@Override
	public void close() throws IOException {
	}

	/**
	 * Keeps the buffer object only when it was open with at most one chunk. An open buffer of 3
	 * chunks is closed and dropped, so the next long value allocates a new one; a closed buffer
	 * holding any chunks is dropped without closing.
	 */
	protected void releaseBuffer() throws SQLException {
		if (buffer != null) {
			int size = buffer.getChunkCount();
			if (bufferOpen) {
				buffer.close();
				bufferOpen = false;
				if (size > 1) {
					buffer = null;
				}
			} else if (size > 0) {
				buffer = null;
			}
		}
	}
}
