package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * A SparkSQL column value held as a boolean (booleanValue).
 */
public abstract class BooleanValueBase extends ColumnDataBase {
	public boolean booleanValue;

	protected BooleanValueBase(BaseConnection connection, int type) {
		super(connection, type);
	}

	@Override
	public String getString(int maxSize, BaseExceptions exceptions) throws SQLException {
		return isNull ? null : String.valueOf(booleanValue);
	}

	@Override
	public Object getObject() throws SQLException {
		return isNull ? null : Boolean.valueOf(booleanValue);
	}

	/** A copy of this value's own class, so a scrollable result set's row reads as the cursor's value. */
	@Override
	public ColumnDataBase createValueCopy() throws SQLException {
		return (ColumnDataBase) clone();
	}

	@Override
	public void copyFrom(ColumnDataBase source) {
		super.copyFrom(source);
		if (source instanceof BooleanValueBase)
			booleanValue = ((BooleanValueBase) source).booleanValue;
	}
}
