package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A integer value that a SparkSQL metadata cursor sets for each row.
 */
public class IntColumn extends IntegerValueBase {

	public IntColumn() {
		this(null);
	}

	public IntColumn(BaseConnection connection) {
		super(connection, TYPE_INT);
	}

	public void setInt(int v) {
		intValue = v;
		isNull = false;
	}

	@Override
	public void setNull() {
		super.setNull();
		intValue = 0;
	}
}
