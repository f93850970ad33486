package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A {call ...} escape of a SparkSQL statement: the procedure call text.
 */
public class CallEscape {
	public final String text;

	public CallEscape(String text) {
		this.text = text;
	}
}
