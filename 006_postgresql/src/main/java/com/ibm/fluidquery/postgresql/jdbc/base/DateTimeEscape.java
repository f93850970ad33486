package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A {d ...}, {t ...} or {ts ...} escape of a SparkSQL statement: its type (8194 date, 8193 time,
 * 8196 timestamp) and its value text.
 */
public class DateTimeEscape {
	private final int escapeType;
	private final String value;

	public DateTimeEscape(int escapeType, String value) {
		this.escapeType = escapeType;
		this.value = value;
	}

	public int getEscapeType() {
		return escapeType;
	}

	public String getDate() {
		return value;
	}

	public String getTime() {
		return value;
	}

	public String getTimestamp() {
		return value;
	}
}
