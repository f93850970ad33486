/*
 * Decodes one 64-bit integer column value per advanceRow call straight from the handler's current
 * result, with no batching. Every call consumes a header, a value tag, the value and closing
 * bytes, and reports exactly one row.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.LongValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.sql.SQLException;

public class LongValue extends LongValueBase implements ColumnAccessor {
	
	private static String footprint = "$Revision$";
	
	SparkSqlHandler resultRow;

	public LongValue(SparkSqlStatement pOwner, ColumnDescriptor descriptor) {
		super(((SparkSQLImplConnection) pOwner.connection).jdbcConnection, 162);
		resultRow = pOwner.protocolHandler;
	}

	public LongValue(SparkSQLImplConnection connection, ColumnDescriptor descriptor) {
		super(connection.jdbcConnection, 162);
		resultRow = connection.executionChannel;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int advanceRow(int rowNo, boolean tryScrollAhead) throws SQLException {
		int rowsScrolledAhead = 1;
		PacketReader reader = resultRow.currentResult;
		byte tag;

		// The stream advances on every call regardless of rowNo, so rows must be requested in
		// stream order.
		if ((12 != reader.readByte()) || (5 != reader.readShort())) {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		// Tag 10 is followed by two indicator bytes and an 8-byte long; tag 0 marks null with
		// nothing after it; other tags are rejected.
		if (10 == (tag = reader.readByte())) {
			isNull = false;
			reader.skip(2); // skip indicators
			longValue = reader.readLong();
			if (0 != reader.readByte()) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
		} else if (0 == tag) {
			isNull = true;
		} else {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		// One zero byte closes the value, and tryScrollAhead makes the call consume a second one;
		// a mismatch raises error 7001.
		if ((0 != reader.readByte()) || (tryScrollAhead && (0 != reader.readByte()))) {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		return rowsScrolledAhead;
	}

}
