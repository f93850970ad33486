/*
 * Holds a column value as a long, with isNull marking SQL NULL; the text and object forms come
 * from longValue only when the value is not NULL, and are null otherwise.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a long (longValue).
 */
public abstract class LongValueBase extends ColumnDataBase {
	public long longValue;

	protected LongValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(longValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Long.valueOf(longValue);
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		// longValue is taken only from another LongValueBase; from any other source, only what the
		// superclass copies changes.
		if (source instanceof LongValueBase)
			longValue = ((LongValueBase) source).longValue;
	}
}
