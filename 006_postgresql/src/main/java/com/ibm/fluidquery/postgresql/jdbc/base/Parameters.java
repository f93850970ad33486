package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * The key of a pooled statement: its SQL and result set attributes.
 */
public class Parameters {
	public String sql;
	public int type;
	public int concurrency;
	public int holdability;
}
