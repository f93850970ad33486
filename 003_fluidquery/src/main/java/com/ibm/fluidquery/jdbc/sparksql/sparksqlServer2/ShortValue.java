/*
 * Reads a small-integer column one value per advanceRow call, accepting either a 16-bit or a
 * 32-bit encoding from the stream and storing the result as a short. Each call consumes a header,
 * a value tag, the value and closing bytes from the handler's current result, and reports one row.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlHandler;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.ShortValueBase;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;

import java.sql.SQLException;

public class ShortValue extends ShortValueBase implements ColumnAccessor {

	private static String footprint = "$Revision$";
	
	SparkSqlHandler resultRow;

	public ShortValue(SparkSqlStatement pOwner, ColumnDescriptor descriptor) {
		super(((SparkSQLImplConnection) pOwner.connection).jdbcConnection, 163);
		resultRow = pOwner.protocolHandler;
	}

	public ShortValue(SparkSQLImplConnection connection, ColumnDescriptor descriptor) {
		super(connection.jdbcConnection, 163);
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
		short fieldId;

		if (12 != reader.readByte()) {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		// the value may arrive as a 16-bit or as a 32-bit field
		if ((3 != (fieldId = reader.readShort())) && (4 != fieldId)) {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		// Tag 6 carries a 16-bit value after two indicator bytes.
		if (6 == (tag = reader.readByte())) {
			isNull = false;
			reader.skip(2); // skip indicators
			shortValue = reader.readShort();
			if (0 != reader.readByte()) {
				((Server2Protocol) resultRow).sendKeepAlive();
				throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
			}
		} else if (8 == tag) {
			isNull = false;
			reader.skip(2); // skip indicators
			// A 32-bit value is narrowed by a plain cast, keeping the low 16 bits: 70000 becomes
			// 4464 and 40000 becomes -25536.
			shortValue = (short) reader.readInt();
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
		// One zero byte closes the value, plus a second one when tryScrollAhead is set.
		if ((0 != reader.readByte()) || (tryScrollAhead && (0 != reader.readByte()))) {
			((Server2Protocol) resultRow).sendKeepAlive();
			throw ((Server2Protocol) resultRow).statement.networkConnection.exceptions.createException(7001);
		}
		return rowsScrolledAhead;
	}

}
