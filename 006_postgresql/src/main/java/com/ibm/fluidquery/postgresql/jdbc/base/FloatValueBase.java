/*
 * Keeps a column value as a float; getString and getObject return null while isNull is set,
 * otherwise the float as text or as a Float.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a float (floatValue).
 */
public abstract class FloatValueBase extends ColumnDataBase {
	public float floatValue;

	protected FloatValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		// Float formatting keeps float precision: 0.1f prints as "0.1".
		return isNull ? null : String.valueOf(floatValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Float.valueOf(floatValue);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		// Only another float value supplies floatValue; other sources copy just the base fields.
		if (source instanceof FloatValueBase)
			floatValue = ((FloatValueBase) source).floatValue;
	}
}
