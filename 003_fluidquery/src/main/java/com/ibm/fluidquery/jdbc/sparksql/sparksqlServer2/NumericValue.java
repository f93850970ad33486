/*
 * Reads a decimal column whose value arrives as text, one value per advanceRow call, into the
 * fixed data buffer of the base column. Every numeric getter derives from that text. getBigDecimal
 * parses it exactly and getDouble parses it as a double. The narrower getters range-check the
 * double or, for long, the integer part of the BigDecimal. A null value yields null or zero from
 * each getter and false from getBoolean.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.BaseColumn;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;

public class NumericValue extends BaseColumn {

	private static String footprint = "$Revision$"; 
	
	Exception pendingError;

	public NumericValue(SparkSqlStatement pOwner, ColumnDescriptor descriptor) {
		super(pOwner, 170, 40);
	}

	public NumericValue(SparkSQLImplConnection connection, ColumnDescriptor descriptor) {
		super(connection, 170, 40);
	}

	public NumericValue(NumericValue other) {
		super((SparkSQLImplConnection) other.connection.implConnection, 170, other.dataLength);
		try {
			copyFrom(other);
		} catch (Exception ignore) {
		}
	}

	@Override
	public ColumnDataBase createValueCopy() throws SQLException {
		return new NumericValue(this);
	}

	@Override
	public int advanceRow(int rowNo, boolean tryScrollAhead) throws SQLException {
		int rowsScrolledAhead = 1;
		PacketReader reader = fetcher.currentResult;
		byte tag;

		pendingError = null;
		if ((12 != reader.readByte()) || (7 != reader.readShort())) {
			((Server2Protocol) fetcher).sendKeepAlive();
			throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
		}
		if (11 == (tag = reader.readByte())) {
			isNull = false;
			reader.skip(2); // skip indicators
			dataLength = reader.readInt();
			// The length must fit the existing data buffer, which is not grown here; a negative or
			// oversized length is a protocol error.
			if ((dataLength < 0) || (dataLength > data.length)) {
				((Server2Protocol) fetcher).sendKeepAlive();
				throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
			}
			reader.readBytes(data, 0, dataLength);
			if (0 != reader.readByte()) {
				((Server2Protocol) fetcher).sendKeepAlive();
				throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
			}
		} else if (0 == tag) {
			isNull = true;
		} else {
			((Server2Protocol) fetcher).sendKeepAlive();
			throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
		}
		if ((0 != reader.readByte()) || (tryScrollAhead && (0 != reader.readByte()))) {
			((Server2Protocol) fetcher).sendKeepAlive();
			throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
		}
		return rowsScrolledAhead;
	}

	@Override
	public final BigDecimal getBigDecimal(BaseExceptions pExceptions) throws SQLException {
		return (isNull ? null : new BigDecimal(getString(-1, pExceptions)));
	}

	@Override
	public final boolean getBoolean(BaseExceptions pExceptions) throws SQLException {
		// Any nonzero value is true, so text such as 0.00 gives false and 0.5 gives true.
		return (isNull ? false : (0. != getDouble(pExceptions)));
	}

	@Override
	public final byte getByte(BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		double d = getDouble(pExceptions);
		// The range test runs on the double before the cast, so 127.5 fails while -3.9 passes and
		// truncates toward zero to -3.
		if ((d < Byte.MIN_VALUE) || (d > Byte.MAX_VALUE)) {
			throw pExceptions.createException(6104, "22007");
		}
		return (byte) d;
	}

	@Override
	public double getDouble(BaseExceptions pExceptions) throws SQLException {
		// Parsing as a double means long decimals lose precision here, even though getBigDecimal
		// keeps them exact.
		return (isNull ? 0D : Double.parseDouble(getString(Integer.MAX_VALUE, pExceptions)));
	}

	@Override
	public float getFloat(BaseExceptions pExceptions) throws SQLException {
		return (isNull ? 0F : (float) getDouble(pExceptions));
	}

	@Override
	public final int getInt(BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		double d = getDouble(pExceptions);
		// Same check-then-truncate rule as getByte, over the int range.
		if ((d < Integer.MIN_VALUE) || (d > Integer.MAX_VALUE)) {
			throw pExceptions.createException(6104, "22007");
		}
		return (int) d;
	}

	@Override
	public final long getLong(BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return 0L;
		}
		// toBigInteger drops the fraction, so 12.9 becomes 12. A bitLength above 63 cannot fit a
		// long: 2^63 has bitLength 64 and is rejected, while -2^63 has 63 and is accepted.
		BigInteger bi = getBigDecimal(pExceptions).toBigInteger();
		if (bi.bitLength() > 63) {
			throw pExceptions.createException(6104, "22007");
		}
		return bi.longValue();
	}

	@Override
	public final short getShort(BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return 0;
		}
		double d = getDouble(pExceptions);
		if ((d < Short.MIN_VALUE) || (d > Short.MAX_VALUE)) {
			throw pExceptions.createException(6104, "22007");
		}
		return (short) d;
	}
}
