/*
 * Holds one text value a caller sets row by row; setting null through either setter marks the
 * value null.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A text value that a SparkSQL metadata cursor sets for each row.
 */
public class StringColumn extends ColumnDataBase {
	private String value;

	public StringColumn() {
		this(null);
	}

	public StringColumn(BaseConnection connection) {
		super(connection, TYPE_STRING);
	}

	public void setString(String v) {
		value = v;
		isNull = v == null;
	}

	@Override
	public void setNull() {
		super.setNull();
		value = null;
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		// maxSize is not applied; the whole text is returned.
		return isNull ? null : String.valueOf(value);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : value;
	}
}
