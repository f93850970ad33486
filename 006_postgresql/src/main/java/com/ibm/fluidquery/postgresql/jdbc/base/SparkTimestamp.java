package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * A timestamp value of the SparkSQL driver, read from the server's text form
 * (yyyy-mm-dd hh:mm:ss[.fffffffff]).
 */
public class SparkTimestamp extends DateTimeValue {
	public SparkTimestamp(DateTimeValue v) {
		super(v.getYear(), v.getMonth(), v.getDay(), v.getHour(), v.getMinute(), v.getSecond(), v.getNanos());
	}

	/** The timestamp in text, or null when text is no timestamp. */
	public static SparkTimestamp valueOf(String text) {
		DateTimeValue v = DateTimeValue.parse(text);
		return v == null ? null : new SparkTimestamp(v);
	}

	public static SparkTimestamp parse(String text, BaseConnection connection) {
		return valueOf(text);
	}

	public static SparkTimestamp fromString(String text, BaseConnection connection) {
		return valueOf(text);
	}
}
