/*
 * Keeps a text field's raw bytes and decodes them with the connection's decoder only when read,
 * optionally cutting the result to a maximum length; copy makes an independent copy of the bytes.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.sql.SQLException;

/**
 * Character data (char, varchar, name and every type read in its text form), decoded with the
 * connection's character set.
 */
public class CharValue extends AbstractByteValue {
	protected final Decoder decoder;

	public CharValue(AbstractPostgresConnection conn, int size) {
		// The buffer starts at 16 bytes even when the column reports a smaller size.
		super(conn.jdbcConnection, 168, Math.max(size, 16));
		decoder = conn.queryExecutor.getDecoder();
	}

	CharValue(CharValue other) {
		super(other.connection, other.typeOid, Math.max(other.dataLength, 1));
		decoder = other.decoder;
		dataLength = other.dataLength;
		if (dataLength > 0)
			System.arraycopy(other.data, 0, data, 0, dataLength);
		isNull = other.isNull;
	}

	@Override
	public BinaryCodec copy() throws SQLException {
		return new CharValue(this);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		if (isNull)
			return null;
		String s;
		try {
			s = decoder.decode(data, 0, dataLength);
		} catch (CharsetException e) {
			throw (exceptions != null ? exceptions : BaseExceptions.DEFAULT).wrapException(e);
		}
		// Clearing the sign bit turns every negative maxSize into a huge limit: -1 becomes
		// Integer.MAX_VALUE, meaning no cut, while maxSize 5 on "hello world" gives "hello".
		int limit = maxSize & Integer.MAX_VALUE;
		return limit != Integer.MAX_VALUE && limit < s.length() ? s.substring(0, limit) : s;
	}
}
