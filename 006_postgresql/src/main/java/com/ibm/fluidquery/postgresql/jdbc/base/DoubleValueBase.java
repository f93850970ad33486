/*
 * Keeps a column value as a double; getString and getObject return null while isNull is set,
 * otherwise the double as text or as a Double.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a double (doubleValue).
 */
public abstract class DoubleValueBase extends ColumnDataBase {
	public double doubleValue;

	protected DoubleValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(doubleValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Double.valueOf(doubleValue);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		// A source of another kind copies only the base fields and leaves doubleValue unchanged.
		if (source instanceof DoubleValueBase)
			doubleValue = ((DoubleValueBase) source).doubleValue;
	}
}
