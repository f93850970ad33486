package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The arguments of a SparkSQL DatabaseMetaData call (catalog, schema pattern, ...), numbered from
 * 1, each marked as a LIKE pattern or a plain name.
 */
public class RowCursor {
	private final Object[] values;
	private final Object[] given;
	private final boolean[] patterns;

	public RowCursor(boolean[] patterns, Object... values) {
		this.values = values.clone();
		this.given = values.clone();
		this.patterns = patterns;
	}

	public Object getObject(int i) {
		return i >= 1 && i <= values.length ? values[i - 1] : null;
	}

	public Object getValue(int i) {
		return getObject(i);
	}

	/** Whether argument i is a LIKE pattern (else a name compared as it is). */
	public boolean getBoolean(int i) {
		return i >= 1 && i <= patterns.length && patterns[i - 1];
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
