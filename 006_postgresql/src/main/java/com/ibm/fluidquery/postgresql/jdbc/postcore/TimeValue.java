/*
 * Keeps time text in a buffer of at least 8 bytes; getObject returns the inherited getTime result,
 * or null for NULL.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.sql.SQLException;

/**
 * Holds a time in text form (hh:mm:ss[.ffffff]).
 */
public class TimeValue extends AbstractByteValue {

	public TimeValue(AbstractPostgresConnection conn, int size) {
		super(conn.jdbcConnection, 158, Math.max(size, 8));
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return getTime(-1, null);
	}
}
