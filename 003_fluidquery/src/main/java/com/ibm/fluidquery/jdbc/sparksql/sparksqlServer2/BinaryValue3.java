/*
 * Reads a one-byte-per-row result column in batches. The call for row 0 consumes the whole batch
 * of value bytes plus a null bitmap from the handler's current result. Each later row is served
 * from those cached arrays without touching the stream. A framing mismatch or an out-of-range row
 * triggers sendKeepAlive on the handler and then error 7001.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.sql.SQLException;

public class BinaryValue3 extends BinaryValueBase implements ColumnAccessor {

	private static String footprint = "$Revision$";

	SparkSqlHandler resultRow;
	/**
	 * One raw byte per row of the current batch, filled only on the row-0 call.
	 */
	byte[] valueTags;
	byte[] nullBitmap;

	public BinaryValue3(SparkSqlStatement pStatement, ColumnDescriptor descriptor) {
		super(((SparkSQLImplConnection) pStatement.connection).jdbcConnection, 164);
		resultRow = pStatement.protocolHandler;
		valueTags = null;
	}

	public BinaryValue3(SparkSQLImplConnection connection, ColumnDescriptor descriptor) {
		super(connection.jdbcConnection, 164);
		resultRow = connection.executionChannel;
		valueTags = null;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int advanceRow(int rowNo, boolean tryScrollAhead) throws SQLException {
		int rowsScrolledAhead = 1;
		PacketReader reader = resultRow.currentResult;
		if (0 == rowNo) {
			int bitmapLength;

			// the first row reads the whole batch: all values, then the null bitmap
			if ((12 != reader.readByte()) || (2 != reader.readShort()) || (15 != reader.readByte())
					|| (1 != reader.readShort()) || (3 != reader.readByte())) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
			// Row count of the batch; it is returned so the caller knows how many rows this call
			// covered, while later rows return 1.
			rowsScrolledAhead = reader.readInt();
			if (rowsScrolledAhead > 0) {
				valueTags = new byte[rowsScrolledAhead];
				reader.readBytes(valueTags, 0, valueTags.length);
			} else {
				valueTags = null;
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

		if (null != valueTags) {
			if ((rowNo < 0) || (rowNo >= valueTags.length)) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
			byteValue = valueTags[rowNo];
			// A row is null only when its byte is 0 and its bitmap bit is set. For example, row 9
			// checks nullBitmap[1] & 2, and a stored 0 with that bit clear reads as a real zero.
			isNull = (0 == byteValue) && (null != nullBitmap) && ((rowNo >> 3) < nullBitmap.length) && ((nullBitmap[rowNo >> 3] & (1 << (rowNo & (8 - 1)))) != 0);
		} else {
			// No batch is cached, so every row reads as null.
			isNull = true;
		}
		return rowsScrolledAhead;
	}
}
