/*
 * Holds an integer column as ASCII digit bytes in the inherited data array and converts them on
 * demand. getInt parses the digits by hand, and the long, short, byte, decimal, boolean, float and
 * double getters all derive from it. getString maps bytes to characters one to one.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;

import java.math.BigDecimal;
import java.sql.SQLException;

/*
 * Integer value received as ASCII digits.
 */
public class TextIntegerValue extends AbstractByteValue {
	private static String footprint = "$Revision$";

	public TextIntegerValue(AbstractPostgresConnection conn, int maxLength) {
		super(conn.jdbcConnection, 154, maxLength);
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		return new TextIntegerValue(this);
	}

	/**
	 * Only the first dataLength bytes and the NULL flag are copied.
	 */
	public TextIntegerValue(TextIntegerValue o) {
		// Allocates an array as long as the source's, then copies only the valid bytes.
		super(o.connection, 154, o.data.length);
		dataLength = o.dataLength;
		if (dataLength > 0) {
			System.arraycopy(o.data, 0, data, 0, o.dataLength);
		}
		isNull = o.isNull;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}
		// Each byte becomes the char with the same code, which is exact for ASCII digits and the
		// minus sign.
		char[] rawChars = new char[dataLength];
		for (int i = 0; i < dataLength; ++i) {
			rawChars[i] = (char) data[i];
		}
		String asString = new String(rawChars);
		// The mask maps -1 to Integer.MAX_VALUE, meaning no limit; with a maxLength of 3, "12345"
		// becomes "123".
		int maxLen = maxSize & Integer.MAX_VALUE;
		if ((maxLen != Integer.MAX_VALUE) && (maxLen < asString.length())) {
			asString = asString.substring(0, maxLen);
		}
		return asString;
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Integer.valueOf(getInt(null));
	}

	@Override
	public int getInt(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		int value = 0;
		int off = 0;
		boolean negative = false;
		// 0x2D is the ASCII minus sign, and the 0x30 subtracted below is the digit zero.
		if (0x2D == data[0]) {
			off++;
			negative = true;
		}
		// accumulate as a negative number
		for (; off < dataLength; ++off) {
			value *= 10;
			int num = data[off];
			value -= num - 0x30;
		}
		// Working downward lets -2147483648 parse, since its magnitude has no positive int. "-42"
		// accumulates to -4, then -42, and is returned as is; "42" also reaches -42 and is negated
		// to 42.
		return negative ? value : -value;
	}

	@Override
	public final long getLong(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		return getInt(exceptions);
	}

	@Override
	public final short getShort(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		int tmp = getInt(exceptions);
		// Values outside -32768 to 32767 raise 6104 instead of being truncated by the cast.
		if ((tmp < Short.MIN_VALUE) || (tmp > Short.MAX_VALUE)) {
			throw exceptions.newException(6104, "22007");
		}
		return (short) tmp;
	}

	@Override
	public final BigDecimal getBigDecimal(BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return null;
		}
		return new BigDecimal(getInt(exceptions));
	}

	@Override
	public final boolean getBoolean(BaseExceptions exceptions)
			throws SQLException {
		if (isNull) {
			return false;
		}
		// Any nonzero value is true, so "-1" and "5" both give true.
		return 0 != getInt(exceptions);
	}

	@Override
	public final byte getByte(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		int tmp = getInt(exceptions);
		if ((tmp < Byte.MIN_VALUE) || (tmp > Byte.MAX_VALUE)) {
			throw exceptions.newException(6104, "22007");
		}
		return (byte) tmp;
	}

	@Override
	public double getDouble(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		return getInt(exceptions);
	}

	@Override
	public float getFloat(BaseExceptions exceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		return getInt(exceptions);
	}
}
