/*
 * Keeps date text in a buffer of at least 8 bytes; getObject returns the inherited getDate result,
 * or null for NULL.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.sql.SQLException;

/**
 * Holds a date in text form (yyyy-mm-dd).
 */
public class DateValue extends AbstractByteValue {

	public DateValue(AbstractPostgresConnection conn, int size) {
		super(conn.jdbcConnection, 157, Math.max(size, 8));
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return getDate(-1, null);
	}
}
