/*
 * Holds one column or parameter value as a null flag plus a type id, and converts it on read. Most
 * getters start from the value's text, which subclasses supply through getString. The integer
 * getters narrow the result of getLong with range checks, the date and time getters parse one
 * DateTimeValue and then apply an optional Calendar, and the stream getters wrap getBytes or
 * getString. writeTo and receiveFrom move a value as a null flag followed by its text. copy, clone
 * and copyFrom give a value that survives the next row being read into this one.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.sql.Clob;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;

/**
 * One column or parameter value. The type id is either a driver value type (151..174 for the
 * PostgreSQL wire values) or one of the generic ids below. Getters convert from the text form
 * unless a subclass knows better.
 */
public abstract class BinaryCodec implements Cloneable {
	/**
	 * Generic type ids that forSqlType assigns; driver wire types use other ids in typeOid.
	 */
	public static final int TYPE_BYTE = 1, TYPE_BYTES = 2, TYPE_SHORT = 3, TYPE_INT = 4, TYPE_LONG = 5,
			TYPE_FLOAT = 6, TYPE_DOUBLE = 7, TYPE_DECIMAL = 8, TYPE_BOOLEAN = 9, TYPE_STRING = 10, TYPE_DATE = 11,
			TYPE_TIME = 12, TYPE_TIMESTAMP = 13, TYPE_BINARY_STREAM = 14, TYPE_CHAR_STREAM = 15, TYPE_OBJECT = 16,
			TYPE_CLOB = 17, TYPE_LONG_STRING = 18, TYPE_BLOB = 19;

	/**
	 * A new value reads as SQL NULL until a setter or copy clears this flag.
	 */
	public boolean isNull = true;
	public int typeOid;
	public BaseConnection connection;
	protected Object cachedValue;
	/**
	 * Cleared on every change of value (setNull, reset, copyFrom, initFrom), so that a cachedValue
	 * kept by a subclass is not served for a later value.
	 */
	protected boolean valueCached;

	protected BinaryCodec() {
	}

	protected BinaryCodec(BaseConnection connection, int typeOid) {
		this.connection = connection;
		this.typeOid = typeOid;
	}

	/** A value for a java.sql.Types code. */
	public static BinaryCodec forSqlType(int sqlType) {
		// Types without a case here, such as VARCHAR or CLOB, fall to text. Every result has no
		// connection, so stream getters on it use no connection's exceptions.
		switch (sqlType) {
		case Types.TINYINT:
			return new ScalarValue(null, TYPE_BYTE);
		case Types.SMALLINT:
			return new ScalarValue(null, TYPE_SHORT);
		case Types.INTEGER:
			return new ScalarValue(null, TYPE_INT);
		case Types.BIGINT:
			return new ScalarValue(null, TYPE_LONG);
		case Types.REAL:
			return new ScalarValue(null, TYPE_FLOAT);
		case Types.FLOAT:
		case Types.DOUBLE:
			return new ScalarValue(null, TYPE_DOUBLE);
		case Types.NUMERIC:
		case Types.DECIMAL:
			return new ScalarValue(null, TYPE_DECIMAL);
		case Types.BIT:
		case Types.BOOLEAN:
			return new ScalarValue(null, TYPE_BOOLEAN);
		case Types.DATE:
			return new ScalarValue(null, TYPE_DATE);
		case Types.TIME:
			return new ScalarValue(null, TYPE_TIME);
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return new ScalarValue(null, TYPE_TIMESTAMP);
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return new ScalarValue(null, TYPE_BYTES);
		default:
			return new ScalarValue(null, TYPE_STRING);
		}
	}

	public int getType() {
		return typeOid;
	}

	public boolean isNullValue() {
		return isNull;
	}

	public void setNull() {
		isNull = true;
		valueCached = false;
	}

	/**
	 * The index is not used here; the value is simply set to null.
	 */
	public void markNull(int index) throws SQLException {
		setNull();
	}

	public void reset() {
		valueCached = false;
	}

	/**
	 * setInt and setBoolean route through here, so a subclass that overrides only setString
	 * accepts them too: setInt(42) becomes setString("42").
	 */
	public void setString(String s) throws SQLException {
		throw new SQLException("Value of type " + typeOid + " cannot be set", "HY000");
	}

	public void setInt(int v) throws SQLException {
		setString(Integer.toString(v));
	}

	public void setBoolean(boolean v) throws SQLException {
		setString(Boolean.toString(v));
	}

	public abstract String getString(int maxSize, BaseExceptions exceptions) throws SQLException;

	public byte[] getBytes(int maxSize, BaseExceptions exceptions) throws SQLException {
		return getBytes(maxSize, null, exceptions);
	}

	/**
	 * Without a decoder the text is encoded as UTF-8.
	 */
	public byte[] getBytes(int maxSize, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		String s = getString(maxSize, exceptions);
		if (s == null)
			return null;
		return decoder == null ? s.getBytes(StandardCharsets.UTF_8) : decoder.encode(s);
	}

	/**
	 * Leading and trailing blanks are dropped before numeric, boolean and date parsing, so " 12 "
	 * reads as 12.
	 */
	protected String text(BaseExceptions exceptions) throws SQLException {
		String s = getString(-1, exceptions);
		return s == null ? null : s.trim();
	}

	/**
	 * A value out of range raises a conversion error instead of wrapping: 300 is above 127, so it
	 * fails rather than becoming 44.
	 */
	public byte getByte(BaseExceptions exceptions) throws SQLException {
		long v = getLong(exceptions);
		if (v < Byte.MIN_VALUE || v > Byte.MAX_VALUE)
			throw conversionError(exceptions);
		return (byte) v;
	}

	public short getShort(BaseExceptions exceptions) throws SQLException {
		long v = getLong(exceptions);
		if (v < Short.MIN_VALUE || v > Short.MAX_VALUE)
			throw conversionError(exceptions);
		return (short) v;
	}

	public int getInt(BaseExceptions exceptions) throws SQLException {
		long v = getLong(exceptions);
		if (v < Integer.MIN_VALUE || v > Integer.MAX_VALUE)
			throw conversionError(exceptions);
		return (int) v;
	}

	/**
	 * NULL gives 0. Text is tried as a long, then as a decimal truncated toward zero ("12.9" gives
	 * 12, "-3.5" gives -3), then as a boolean word ("true" gives 1). A decimal beyond the long
	 * range fails through ArithmeticException.
	 */
	public long getLong(BaseExceptions exceptions) throws SQLException {
		String s = text(exceptions);
		if (s == null)
			return 0;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			try {
				return new BigDecimal(s).toBigInteger().longValueExact();
			} catch (NumberFormatException e2) {
				return booleanNumber(s, exceptions);
			} catch (ArithmeticException e3) {
				throw conversionError(exceptions);
			}
		}
	}

	/** 1 or 0 for the text of a boolean. */
	private long booleanNumber(String s, BaseExceptions exceptions) throws SQLException {
		if (s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true"))
			return 1;
		if (s.equalsIgnoreCase("f") || s.equalsIgnoreCase("false"))
			return 0;
		throw conversionError(exceptions);
	}

	public float getFloat(BaseExceptions exceptions) throws SQLException {
		return (float) getDouble(exceptions);
	}

	/**
	 * parseDouble also accepts forms such as "NaN" and "Infinity"; other non-numeric text may
	 * still pass as t/true/f/false.
	 */
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		String s = text(exceptions);
		if (s == null)
			return 0;
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return booleanNumber(s, exceptions);
		}
	}

	/**
	 * Unlike the primitive getters, NULL gives null rather than zero.
	 */
	public BigDecimal getBigDecimal(BaseExceptions exceptions) throws SQLException {
		String s = text(exceptions);
		if (s == null)
			return null;
		try {
			return new BigDecimal(s);
		} catch (NumberFormatException e) {
			return BigDecimal.valueOf(booleanNumber(s, exceptions));
		}
	}

	/**
	 * Words are tested before numbers, so "0.0" misses the "0" test and reaches the decimal check,
	 * where signum 0 gives false, while "2.5" gives true.
	 */
	public boolean getBoolean(BaseExceptions exceptions) throws SQLException {
		String s = text(exceptions);
		if (s == null)
			return false;
		if (s.equalsIgnoreCase("t") || s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y")
				|| s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on"))
			return true;
		if (s.equalsIgnoreCase("f") || s.equalsIgnoreCase("false") || s.equals("0") || s.equalsIgnoreCase("n")
				|| s.equalsIgnoreCase("no") || s.equalsIgnoreCase("off"))
			return false;
		try {
			return new BigDecimal(s).signum() != 0;
		} catch (NumberFormatException e) {
			throw conversionError(exceptions);
		}
	}

	/**
	 * Every date and time getter parses through getTimestamp(int, ...) and then converts; a null
	 * Calendar is passed when none is given.
	 */
	public Date getDate(int maxSize, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(maxSize, exceptions);
		return v == null ? null : v.toDate(null);
	}

	public Date getDate(int maxSize, Calendar cal, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(maxSize, exceptions);
		return v == null ? null : v.toDate(cal);
	}

	public Time getTime(int maxSize, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(maxSize, exceptions);
		return v == null ? null : v.toTime(null);
	}

	public Time getTime(int maxSize, Calendar cal, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(maxSize, exceptions);
		return v == null ? null : v.toTime(cal);
	}

	/**
	 * An unparsable text makes DateTimeValue.parse return null, which becomes a conversion error;
	 * maxSize is not used here.
	 */
	public DateTimeValue getTimestamp(int maxSize, BaseExceptions exceptions) throws SQLException {
		String s = text(exceptions);
		if (s == null)
			return null;
		DateTimeValue v = DateTimeValue.parse(s);
		if (v == null)
			throw conversionError(exceptions);
		return v;
	}

	public Timestamp getTimestamp(BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(-1, exceptions);
		return v == null ? null : v.toTimestamp(null);
	}

	public Timestamp getTimestamp(Calendar cal, BaseExceptions exceptions) throws SQLException {
		DateTimeValue v = getTimestamp(-1, exceptions);
		return v == null ? null : v.toTimestamp(cal);
	}

	public Object getObject() throws SQLException {
		return getString(-1, null);
	}

	public Object getObject(int column, int baseType, int modifier, BaseConnection conn, BaseExceptions exceptions)
			throws SQLException {
		return getObject();
	}

	public InputStream getBinaryStream() throws SQLException {
		// When the value has a connection, that connection's exceptions report any failure.
		return getBinaryStream(-1, connection, connection == null ? null : connection.getExceptions(), false);
	}

	public InputStream getBinaryStream(int maxSize, BaseConnection conn, BaseExceptions exceptions, boolean timing)
			throws SQLException {
		byte[] b = getBytes(maxSize, exceptions);
		return b == null ? null : new ByteArrayInputStream(b);
	}

	public Reader getCharacterStream(int maxSize, BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		return getCharacterStream(maxSize, conn, exceptions, false);
	}

	public Reader getCharacterStream(int maxSize, BaseConnection conn, BaseExceptions exceptions, boolean timing)
			throws SQLException {
		String s = getString(maxSize, exceptions);
		return s == null ? null : new StringReader(s);
	}

	public Clob getClob(BaseConnection conn, BaseExceptions exceptions) throws SQLException {
		throw unsupportedType(exceptions);
	}

	/** A copy that keeps its value when this one reads the next row. */
	public BinaryCodec copy() throws SQLException {
		// The copy is always a text-typed ScalarValue, whatever this value's class; its copyFrom
		// takes the data from this one.
		ScalarValue v = new ScalarValue(connection, TYPE_STRING);
		v.copyFrom(this);
		return v;
	}

	/** A copy of this value's own class that shares its buffers (copy() overrides give it their own). */
	@Override
	protected BinaryCodec clone() {
		// The class implements Cloneable, so super.clone cannot throw here, and the catch only
		// marks an impossible case.
		try {
			return (BinaryCodec) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Copies only the null flag here; subclasses copy their own data after calling this.
	 */
	public void copyFrom(BinaryCodec source) throws SQLException {
		isNull = source.isNull;
		valueCached = false;
	}

	public void initFrom(ValueSource source) throws SQLException {
		isNull = source.isNullValue();
		valueCached = false;
	}

	/**
	 * The null flag is written first and the text only when not null; receiveFrom reads them back
	 * in the same order and passes the text to setString, so the receiving class must accept
	 * setString.
	 */
	public void writeTo(FieldOutput output) throws SQLException {
		output.writeBoolean(isNull);
		if (!isNull)
			output.writeString(getString(-1, null));
	}

	public void receiveFrom(FieldInput input) throws SQLException {
		isNull = input.readBoolean();
		if (!isNull)
			setString(input.readString());
	}

	public boolean supportsStreaming() {
		return false;
	}

	public void setWrapEnabled(boolean enable) {
	}

	public void closeBuffer() throws SQLException {
	}

	public void close() throws IOException {
	}

	/** The bytes of text in the given character set (UTF-8 without one). */
	protected byte[] toBytes(String s, Decoder decoder, BaseExceptions exceptions) throws SQLException {
		if (s == null)
			return null;
		return decoder == null ? s.getBytes(StandardCharsets.UTF_8) : decoder.encode(s);
	}

	/** The number in text, as Double.parseDouble reads it (NaN and Infinity included). */
	protected double toDouble(String s) throws SQLException {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			throw conversionError(null);
		}
	}

	/**
	 * A null argument falls back to BaseExceptions.DEFAULT, so callers may pass null.
	 */
	public SQLException conversionError(BaseExceptions exceptions) {
		BaseExceptions ex = exceptions != null ? exceptions : BaseExceptions.DEFAULT;
		return ex.create(6104, "22018");
	}

	public SQLException unsupportedType(BaseExceptions exceptions) {
		BaseExceptions ex = exceptions != null ? exceptions : BaseExceptions.DEFAULT;
		return ex.create(6069, "HY004");
	}
}
