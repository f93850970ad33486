package com.ibm.fluidquery.postgresql.jdbc.base;

import java.util.List;

/**
 * A {fn name(arguments)} escape of a SparkSQL statement. The function type is the index of its
 * name in functionNames (the escape functions of JDBC in alphabetical order).
 */
public class FunctionEscape {
	public static final String[] functionNames = { "ABS", "ACOS", "ASCII", "ASIN", "ATAN", "ATAN2", "BIT_LENGTH",
			"CEILING", "CHAR", "CHAR_LENGTH", "CHARACTER_LENGTH", "CONCAT", "CONVERT", "COS", "COT", "CURDATE",
			"CURRENT_DATE", "CURRENT_TIME", "CURRENT_TIMESTAMP", "CURTIME", "DATABASE", "DAYNAME", "DAYOFMONTH",
			"DAYOFWEEK", "DAYOFYEAR", "DEGREES", "DIFFERENCE", "EXP", "EXTRACT", "FLOOR", "HOUR", "IFNULL", "INSERT",
			"LCASE", "LEFT", "LENGTH", "LOCATE", "LOG", "LOG10", "LTRIM", "MINUTE", "MOD", "MONTH", "MONTHNAME", "NOW",
			"OCTET_LENGTH", "PI", "POSITION", "POWER", "QUARTER", "RADIANS", "RAND", "REPEAT", "REPLACE", "RIGHT",
			"ROUND", "RTRIM", "SECOND", "SIGN", "SIN", "SOUNDEX", "SPACE", "SQRT", "SUBSTRING", "TAN", "TIMESTAMPADD",
			"TIMESTAMPDIFF", "TRUNCATE", "UCASE", "USER", "WEEK", "YEAR" };

	private final int functionType;
	private final String functionText;
	private final List<StringBuilder> arguments;

	public FunctionEscape(int functionType, String functionText, List<StringBuilder> arguments) {
		this.functionType = functionType;
		this.functionText = functionText;
		this.arguments = arguments;
	}

	public int getFunctionType() {
		return functionType;
	}

	/** The escape's text without the braces and fn: name(arguments). */
	public String getFunctionText() {
		return functionText;
	}

	/** Argument n, counted from 1. */
	public StringBuilder getArgument(int n) {
		return arguments.get(n - 1);
	}
}
