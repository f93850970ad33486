package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Makes the values of rows the driver builds itself.
 */
public class ValueDefaults {
	public static final ValueDefaults DEFAULT = new ValueDefaults();

	public BinaryCodec createValue(int type, ValueDefaults defaults, Object value) {
		ScalarValue v = new ScalarValue(null, type);
		v.setValue(value);
		return v;
	}
}
