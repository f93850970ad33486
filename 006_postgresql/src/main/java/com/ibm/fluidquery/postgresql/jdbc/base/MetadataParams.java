package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The arguments of a DatabaseMetaData call by position (1 catalog, 2 schema, 3 table or
 * procedure, 4 column or types; 5 to 7 the foreign key side of cross references).
 */
public class MetadataParams {
	private final Object[] values = new Object[12];

	public void set(int position, Object value) {
		values[position] = value;
	}

	public Object get(int position) {
		return values[position];
	}

	public void clear() {
		java.util.Arrays.fill(values, null);
	}
}
