package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * An {escape '...'} clause of a SparkSQL statement: the escape character text.
 */
public class LikeEscapeClause {
	public final String text;

	public LikeEscapeClause(String text) {
		this.text = text;
	}
}
