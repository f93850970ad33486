package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A integer value that a SparkSQL metadata cursor sets for each row.
 */
public class IntColumn extends ColumnDataBase {
	private int value;

	public IntColumn() {
		this(null);
	}

	public IntColumn(BaseConnection connection) {
		super(connection, TYPE_INT);
	}

	public void setInt(int v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setNull() {
		super.setNull();
		value = 0;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(value);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Integer.valueOf(value);
	}
}
