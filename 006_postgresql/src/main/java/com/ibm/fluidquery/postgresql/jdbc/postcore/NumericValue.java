package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;

import java.sql.SQLException;
import java.sql.Types;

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

	/** A real or double precision column gives a Float or Double, as its binary form does. */
	@Override
	public Object getObject(int column, int baseType, int modifier, BaseConnection conn, BaseExceptions exceptions)
			throws SQLException {
		if (!isNull && baseType == Types.REAL)
			return Float.valueOf(getString(-1, null));
		if (!isNull && baseType == Types.DOUBLE)
			return Double.valueOf(getString(-1, null));
		return getObject();
	}
}
