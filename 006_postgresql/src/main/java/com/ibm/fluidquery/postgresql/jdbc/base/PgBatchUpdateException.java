/*
 * Keeps the update counts in its own field, so a caller can build the exception first and fill in
 * the counts of a failing batch later with setUpdateCounts.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.BatchUpdateException;

/**
 * A batch failure whose update counts can be set after it is made.
 */
public class PgBatchUpdateException extends BatchUpdateException {
	private int[] counts;

	public PgBatchUpdateException(String reason, int[] updateCounts) {
		// Uses SQLState HY000 and vendor code 0 when only a reason is given.
		super(reason, "HY000", 0, updateCounts);
		counts = updateCounts;
	}

	public PgBatchUpdateException(String reason, String state, int code, int[] updateCounts, Throwable cause) {
		super(reason, state, code, updateCounts, cause);
		counts = updateCounts;
	}

	public void setUpdateCounts(int[] updateCounts) {
		counts = updateCounts;
	}

	@Override
	public int[] getUpdateCounts() {
		return counts;
	}
}
