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
