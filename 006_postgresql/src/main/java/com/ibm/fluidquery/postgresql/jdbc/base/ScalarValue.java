/*
 * Holds any Java object as a column or parameter value and converts it on demand. Each getter
 * first handles the object kinds it knows and otherwise falls back to BinaryCodec's conversion.
 * Streams are drained on the first byte or text read, and the result is kept in value so later
 * reads still see the data. copy and copyFrom share the held object rather than duplicating it.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * A value held as a Java object (a parameter set by the application, a metadata value, or an
 * 8-byte binary integer read from the wire).
 */
public class ScalarValue extends BinaryCodec {
	public Object value;

	public ScalarValue(BaseConnection connection, int typeOid) {
		super(connection, typeOid);
	}

	public void setValue(Object v) {
		// The string, int and boolean setters all come here, so isNull follows whether an object
		// is held, and valueCached is cleared for the new value.
		value = v;
		isNull = v == null;
		valueCached = false;
	}

	@Override
	public void setString(String s) {
		setValue(s);
	}

	@Override
	public void setInt(int v) {
		setValue(v);
	}

	@Override
	public void setBoolean(boolean v) {
		setValue(v);
	}

	@Override
	public void setNull() {
		super.setNull();
		// Also drops the object, so no reference to the old value is kept.
		value = null;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		String s;
		// Each byte becomes two lowercase hex digits, so {0x1F, 0xA0} gives "1fa0".
		if (value instanceof byte[]) {
			StringBuilder sb = new StringBuilder();
			for (byte b : (byte[]) value)
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			s = sb.toString();
		} else if (value instanceof BigDecimal) {
			s = ((BigDecimal) value).toPlainString();
		} else if (value instanceof Boolean && typeOid != TYPE_BOOLEAN) {
			s = ((Boolean) value) ? "1" : "0";
		} else if (value instanceof Reader || value instanceof InputStream) {
			// getBytes drains the stream first and keeps the result in value, so the stream is
			// read only once.
			s = new String(getBytes(-1, exceptions), StandardCharsets.UTF_8);
		} else if (value instanceof java.sql.Clob) {
			java.sql.Clob clob = (java.sql.Clob) value;
			s = clob.getSubString(1, (int) clob.length());
		} else if (value instanceof DateTimeValue) {
			s = ((DateTimeValue) value).toString();
		} else {
			s = String.valueOf(value);
		}
		// maxSize -1 masks to Integer.MAX_VALUE, meaning no cut; maxSize 3 turns "hello" into
		// "hel".
		int limit = maxSize & Integer.MAX_VALUE;
		return limit != Integer.MAX_VALUE && limit < s.length() ? s.substring(0, limit) : s;
	}

	@Override
	public byte[] getBytes(int maxSize, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		try {
			if (value instanceof byte[])
				return (byte[]) value;
			if (value instanceof InputStream) {
				// A stream can be read only once, so its bytes replace it in value and later calls
				// return them directly.
				value = ((InputStream) value).readAllBytes();
				return (byte[]) value;
			}
			if (value instanceof Reader) {
				StringBuilder sb = new StringBuilder();
				char[] c = new char[4096];
				int n;
				while ((n = ((Reader) value).read(c)) > 0)
					sb.append(c, 0, n);
				// A Reader becomes a String held in value, and its bytes are then left to the
				// superclass conversion.
				value = sb.toString();
			}
		} catch (IOException e) {
			throw new SQLException(e.getMessage(), "HY000", e);
		}
		return super.getBytes(maxSize, decoder, exceptions);
	}

	@Override
	public long getLong(BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return 0;
		// Integral and floating-point Numbers truncate toward zero, so 2.9 gives 2; a BigDecimal
		// is left to the superclass.
		if (value instanceof Number && !(value instanceof BigDecimal))
			return ((Number) value).longValue();
		if (value instanceof Boolean)
			return ((Boolean) value) ? 1 : 0;
		return super.getLong(exceptions);
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return 0;
		if (value instanceof Number)
			return ((Number) value).doubleValue();
		return super.getDouble(exceptions);
	}

	@Override
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		if (value instanceof BigDecimal)
			return (BigDecimal) value;
		// Integral boxes convert exactly through their long value; other Numbers go through a
		// double, so Float 0.1f becomes 0.10000000149011612.
		if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte)
			return BigDecimal.valueOf(((Number) value).longValue());
		if (value instanceof Number)
			return BigDecimal.valueOf(((Number) value).doubleValue());
		return super.getBigDecimal(exceptions);
	}

	@Override
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return false;
		if (value instanceof Boolean)
			return (Boolean) value;
		// Any nonzero number is true, 0.5 included.
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		return super.getBoolean(exceptions);
	}

	@Override
	public DateTimeValue getTimestamp(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		if (value instanceof DateTimeValue)
			return (DateTimeValue) value;
		if (value instanceof Timestamp)
			return DateTimeValue.of((Timestamp) value);
		// A Date or Time becomes a Timestamp at the same millisecond before conversion.
		if (value instanceof Date)
			return DateTimeValue.of(new Timestamp(((Date) value).getTime()));
		if (value instanceof Time)
			return DateTimeValue.of(new Timestamp(((Time) value).getTime()));
		return super.getTimestamp(maxSize, exceptions);
	}

	@Override
	public Date getDate(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (!isNull && value instanceof Date)
			return (Date) value;
		return super.getDate(maxSize, exceptions);
	}

	@Override
	public Time getTime(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (!isNull && value instanceof Time)
			return (Time) value;
		return super.getTime(maxSize, exceptions);
	}

	@Override
	public InputStream getBinaryStream(int maxSize, BaseConnection conn, BaseExceptions exceptions, boolean timing)
			throws SQLException {
		if (!isNull && value instanceof InputStream)
			return (InputStream) value;
		return super.getBinaryStream(maxSize, conn, exceptions, timing);
	}

	@Override
	public Reader getCharacterStream(int maxSize, BaseConnection conn, BaseExceptions exceptions, boolean timing)
			throws SQLException {
		if (!isNull && value instanceof Reader)
			return (Reader) value;
		return super.getCharacterStream(maxSize, conn, exceptions, timing);
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		// A DateTimeValue is returned as a java.sql.Timestamp; any other object is returned as
		// held.
		if (value instanceof DateTimeValue)
			return ((DateTimeValue) value).toTimestamp(null);
		return value;
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		// The copy keeps the connection and type and, through copyFrom, references the same held
		// object.
		ScalarValue v = new ScalarValue(connection, typeOid);
		v.copyFrom(this);
		return v;
	}

	@Override
	public void copyFrom(BinaryCodec source) throws SQLException {
		super.copyFrom(source);
		// Between ScalarValues, the held object is shared rather than duplicated; from another
		// codec, its getObject result is kept.
		if (source instanceof ScalarValue)
			value = ((ScalarValue) source).value;
		else if (source.isNull)
			value = null;
		else {
			Object v = source.getObject();
			// A Clob reads the source's buffer, which the next row overwrites; keep its text.
			value = v instanceof java.sql.Clob ? source.getString(-1, null) : v;
		}
	}
}
