/*
 * Keeps int2 text in a buffer of at least 8 bytes; getObject parses it with Short.valueOf, which
 * throws NumberFormatException on text it cannot parse.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.sql.SQLException;

/**
 * Holds smallint (int2) in text form.
 */
public class SmallIntValue extends AbstractByteValue {

	public SmallIntValue(AbstractPostgresConnection conn, int size) {
		super(conn.jdbcConnection, 153, Math.max(size, 8));
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return Short.valueOf(getString(-1, null));
	}
}
