package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.sql.SQLException;

/**
 * Holds a time with zone in text form.
 */
public class TimeTzValue extends AbstractByteValue {

	public TimeTzValue(AbstractPostgresConnection conn, int size) {
		super(conn.jdbcConnection, 159, Math.max(size, 8));
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		return getTime(-1, null);
	}
}
