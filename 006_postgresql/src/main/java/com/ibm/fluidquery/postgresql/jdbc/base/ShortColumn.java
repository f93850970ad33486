package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A small integer value that a SparkSQL metadata cursor sets for each row.
 */
public class ShortColumn extends ColumnDataBase {
	private short value;

	public ShortColumn() {
		this(null);
	}

	public ShortColumn(BaseConnection connection) {
		super(connection, TYPE_SHORT);
	}

	public void setShort(short v) {
		value = v;
		isNull = false;
	}

	@Override
	public void setNull() {
		super.setNull();
		value = 0;
	}

	@Override
	public void setInt(int v) {
		setShort((short) v);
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
