/*
 * Reads an array-typed result column whose values for a whole batch arrive at once. The call for
 * row 0 pulls every element and a null bitmap off the handler's current result and caches them,
 * and later calls only index that cache. Each selected element is decoded into the inherited
 * character buffer. A charset failure during decoding is held back until getString is called. The
 * date and timestamp getters build on getString, so a held-back failure surfaces through them as
 * well.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDataBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ArrayValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.jdbc.base.SparkTimestamp;
import com.ibm.fluidquery.postgresql.util.CharDecoder;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.Date;
import java.sql.SQLException;

public class ArrayValue extends ArrayValueBase implements ColumnAccessor {

	private static String footprint = "$Revision$";
	
	Decoder decoder;
	CharDecoder encoder;
	SparkSqlHandler resultRow;
	/**
	 * Charset failure from the latest advanceRow; it is cleared at the start of each call and
	 * rethrown, wrapped, by getString.
	 */
	Exception pendingError;
	/**
	 * Raw bytes of every element in the current batch, indexed by row number; a length prefix of
	 * zero or less leaves the slot null.
	 */
	byte[][] elements;
	byte[] nullBitmap;

	public ArrayValue(SparkSQLImplConnection pConnection, int dataItemLength) {
		super(pConnection.jdbcConnection, 171, dataItemLength);
		resultRow = pConnection.executionChannel;
		decoder = pConnection.serverSession.charEncoding;
		encoder = pConnection.serverSession.charDecoder;
		elements = null;
	}

	public ArrayValue(SparkSQLImplConnection connection, ColumnDescriptor descriptor) {
		this(connection, descriptor.getPrecision());
	}

	public ArrayValue(SparkSqlStatement statement, ColumnDescriptor descriptor) {
		this((SparkSQLImplConnection) statement.connection, descriptor.getPrecision());
	}

	/**
	 * Finds the connection through the source's handler, which must therefore be a
	 * Server2Protocol, then copies the source's value state.
	 */
	public ArrayValue(ArrayValue other) {
		this(((Server2Protocol) other.resultRow).statement.networkConnection.connection, other.dataLength);
		try {
			copyFrom(other);
		} catch (Exception ignore) {
		}
	}

	@Override
	public ColumnDataBase createValueCopy() throws SQLException {
		return new ArrayValue(this);
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int advanceRow(int rowNo, boolean tryScrollAhead) throws SQLException {
		int rowsScrolledAhead = 1;
		PacketReader reader = resultRow.currentResult;

		pendingError = null;
		if (0 == rowNo) {
			int bitmapLength;

			// the first row reads the whole batch: all values, then the null bitmap
			if ((12 != reader.readByte()) || (7 != reader.readShort()) || (15 != reader.readByte())
					|| (1 != reader.readShort()) || (11 != reader.readByte())) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
			// The batch's element count becomes the return value for row 0; every other row
			// returns 1.
			rowsScrolledAhead = reader.readInt();
			if (rowsScrolledAhead > 0) {
				elements = new byte[rowsScrolledAhead][];
				for (int i = 0; i < rowsScrolledAhead; i++) {
					int elementLength = reader.readInt();
					if (elementLength > 0) {
						elements[i] = new byte[elementLength];
						reader.readBytes(elements[i], 0, elements[i].length);
					} else {
						elements[i] = null;
					}
				}
			} else {
				elements = null;
			}
			if ((11 != reader.readByte()) || (2 != reader.readShort())) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
			bitmapLength = reader.readInt();
			if (bitmapLength > 0) {
				nullBitmap = new byte[bitmapLength];
				reader.readBytes(nullBitmap, 0, nullBitmap.length);
			} else {
				nullBitmap = null;
			}
			if ((0 != reader.readByte()) || (0 != reader.readByte())) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
		}
		if (null != elements) {
			// A row outside the cached batch is treated as a protocol error.
			if ((rowNo < 0) || (rowNo >= elements.length)) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
			encoder.reset();
			try {
				// The decoded length replaces dataLength; a CharsetException is kept in
				// pendingError instead of thrown, so advancing still succeeds.
				dataLength = encoder.decode(elements[rowNo], 0, (elements[rowNo] == null ? 0 : elements[rowNo].length), data, 0, data.length, true);
			} catch (CharsetException x) {
				pendingError = x;
			}
			// Example: row 10 checks bitmap byte 10>>3 = 1 and mask 1<<(10&7) = 4. The row is null
			// only if its slot is null and that bit is set; a missing or too-short bitmap leaves
			// it non-null.
			isNull = (elements[rowNo] == null) && (null != nullBitmap) && ((rowNo >> 3) < nullBitmap.length) && ((nullBitmap[rowNo >> 3] & (1 << (rowNo & (8 - 1)))) != 0);
		} else {
			// No cached batch means every row reads as null.
			isNull = true;
		}
		return rowsScrolledAhead;
	}

	@Override
	public String getString(int columnNumber, BaseExceptions pExceptions) throws SQLException {
		if (pendingError != null) {
			throw connection.getExceptions().wrapException(pendingError);
		}
		return super.getString(columnNumber, pExceptions);
	}

	@Override
	public Date getDate(int columnNumber, BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return null;
		} else {
			try {
				// Only the first ten characters of the trimmed text are parsed; shorter or
				// malformed text ends as error 6024, while an SQLException such as a held-back
				// charset failure passes through unchanged.
				return Date.valueOf(getString(-1, pExceptions).trim().substring(0, 10));
			} catch (Exception x) {
				if (x instanceof SQLException) {
					throw (SQLException) x;
				}
				throw pExceptions.createException(6024);
			}
		}
	}

	@Override
	public SparkTimestamp getTimestamp(int columnNumber, BaseExceptions pExceptions) throws SQLException {
		if (isNull) {
			return null;
		} else {
			try {
				return SparkTimestamp.parse(getString(-1, pExceptions).trim(), connection);
			} catch (Exception x) {
				if (x instanceof SQLException) {
					throw (SQLException) x;
				}
				throw pExceptions.createException(6024);
			}
		}
	}
}
