package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A small integer value that a SparkSQL metadata cursor sets for each row.
 */
public class ShortColumn extends ShortValueBase {

	public ShortColumn() {
		this(null);
	}

	public ShortColumn(BaseConnection connection) {
		super(connection, TYPE_SHORT);
	}

	public void setShort(short v) {
		shortValue = v;
		isNull = false;
	}

	@Override
	public void setNull() {
		super.setNull();
		shortValue = 0;
	}

	@Override
	public void setInt(int v) {
		setShort((short) v);
	}
}
