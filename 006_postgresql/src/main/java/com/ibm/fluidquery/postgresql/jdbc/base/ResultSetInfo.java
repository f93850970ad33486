package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Marks that the catalog query of a metadata result is complete.
 */
public class ResultSetInfo {
	private boolean finished;

	public void finish() {
		finished = true;
	}
}
