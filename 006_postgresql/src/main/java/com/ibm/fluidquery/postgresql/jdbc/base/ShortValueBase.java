/*
 * Keeps a column value in a public short beside the inherited null flag and gives it as text, as
 * an Integer or as a copy.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a short (shortValue).
 */
public abstract class ShortValueBase extends ColumnDataBase {
	public short shortValue;

	protected ShortValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(shortValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Integer.valueOf(shortValue);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		// A source of another kind leaves shortValue as it was.
		if (source instanceof ShortValueBase)
			shortValue = ((ShortValueBase) source).shortValue;
	}
}
