/*
 * Reads a character column one value per advanceRow call, copying the raw bytes into the inherited
 * data buffer. It decodes them with the session's character encoding only when getString is
 * called. A charset failure therefore appears at read time, wrapped by the caller's exception
 * factory, not during row advance.
 */
package com.ibm.fluidquery.jdbc.sparksql.sparksqlServer2;

import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.jdbc.sparksql.BaseColumn;
import com.ibm.fluidquery.jdbc.sparksql.ColumnAccessor;
import com.ibm.fluidquery.jdbc.sparksql.SparkSqlStatement;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnDescriptor;
import com.ibm.fluidquery.postgresql.util.CharsetException;

import java.sql.SQLException;

public class StringValue extends BaseColumn implements ColumnAccessor {

	private static String footprint = "$Revision$";
	
	public StringValue(SparkSqlStatement pOwner, ColumnDescriptor descriptor, int dataItemLength) {
		super(pOwner, 160, dataItemLength);
		// buffer holds the session's charEncoding, which getString uses to turn data bytes into
		// text.
		buffer = ((SparkSQLImplConnection) pOwner.connection).serverSession.charEncoding;
	}

	@Override
	public int getType() {
		return type;
	}

	@Override
	public int advanceRow(int rowNo, boolean tryScrollAhead) throws SQLException {
		int rowsScrolledAhead = 1;
		PacketReader reader = fetcher.currentResult;
		byte tag;

		if ((12 != reader.readByte()) || (7 != reader.readShort())) {
			((Server2Protocol) fetcher).sendKeepAlive();
			throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
		}
		if (11 == (tag = reader.readByte())) {
			isNull = false;
			reader.skip(2); // skip indicators
			dataLength = reader.readInt();
			// Only a negative length is rejected; any non-negative length is accepted because the
			// buffer grows to fit.
			if (dataLength < 0) {
				((Server2Protocol) fetcher).sendKeepAlive();
				throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
			}
			if (data.length < dataLength) {
				// grow the buffer for values longer than the column length
				data = new byte[dataLength];
			}
			// The buffer is never shrunk, so after a long value data.length stays large and only
			// dataLength marks where the current value ends.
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
		// A zero byte ends the value, with a second one consumed when tryScrollAhead is set.
		if ((0 != reader.readByte()) || (tryScrollAhead && (0 != reader.readByte()))) {
			((Server2Protocol) fetcher).sendKeepAlive();
			throw ((Server2Protocol) fetcher).statement.networkConnection.exceptions.createException(7001);
		}
		return rowsScrolledAhead;
	}
	
	@Override
	public String getString(int columnIndex, BaseExceptions exceptions) throws SQLException {
		// Null values return null without decoding; otherwise only the first dataLength bytes are
		// decoded.
		if(isNull)
			return null;
		else {
			try {
				return buffer.decode(data, 0, dataLength);
			}
			catch(CharsetException x) {
				throw exceptions.wrapException(x);
			}
		}
		
	}
}
