package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL result read row by row: fetchAtPosition moves to the next row and getData gives a
 * column (from 1) of it.
 */
public abstract class ImplResultSetBase extends ResultSetBase {
	public abstract ColumnDataBase getData(int column, int row) throws SQLException;

	public abstract boolean fetchAtPosition(int position) throws SQLException;

	@Override
	public boolean fetchNext(int rel) throws SQLException {
		return fetchAtPosition(currentRow + 1);
	}

	@Override
	public BinaryCodec getColumnCodec(int column, int type) throws SQLException {
		return getData(column, currentRow);
	}
}
