package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The arguments of a SparkSQL DatabaseMetaData call (catalog, schema pattern, ...), numbered from 1.
 */
public class RowCursor {
	private final Object[] values;
	private final Object[] given;

	public RowCursor(Object... values) {
		this.values = values.clone();
		this.given = values.clone();
	}

	public Object getObject(int i) {
		return i >= 1 && i <= values.length ? values[i - 1] : null;
	}

	public Object getValue(int i) {
		return getObject(i);
	}

	/** The argument as a flag: true only for Boolean.TRUE or the text "true". */
	public boolean getBoolean(int i) {
		Object v = getObject(i);
		return Boolean.TRUE.equals(v) || "true".equalsIgnoreCase(String.valueOf(v));
	}

	public void setNull(int i) {
		values[i - 1] = null;
	}

	public void clearValue(int i) {
		setNull(i);
	}

	/** Gives back the arguments as they were passed. */
	public void reset() {
		System.arraycopy(given, 0, values, 0, values.length);
	}
}
