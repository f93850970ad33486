package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a int (intValue).
 */
public abstract class IntegerValueBase extends ColumnDataBase {
	public int intValue;

	protected IntegerValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	/** The value of an object (a number or its text) under a type code; null for SQL NULL. */
	public void setData(int type, Object value) throws SQLException {
		this.type = type;
		isNull = value == null;
		if (value != null)
			intValue = value instanceof Number ? ((Number) value).intValue() : Integer.parseInt(value.toString().trim());
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(intValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Integer.valueOf(intValue);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof IntegerValueBase)
			intValue = ((IntegerValueBase) source).intValue;
	}
}
