package com.ibm.fluidquery.postgresql.jdbc.postcore;

import java.sql.SQLException;

/**
 * Holds numeric, real and double precision in text form.
 */
public class NumericValue extends AbstractByteValue {

	public NumericValue(AbstractPostgresConnection conn, int size) {
		super(conn.jdbcConnection, 156, Math.max(size, 8));
	}

	@Override
	public Object getObject() throws SQLException {
		if (isNull)
			return null;
		String s = getString(-1, null);
		return s.matches("-?[0-9.]+") ? (Object) new java.math.BigDecimal(s) : (Object) Double.valueOf(s);
	}
}
