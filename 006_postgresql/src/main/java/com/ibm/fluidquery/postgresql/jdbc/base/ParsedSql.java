package com.ibm.fluidquery.postgresql.jdbc.base;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * SQL text of the SparkSQL driver split at its parameter markers ('?' outside quotes and
 * comments), with its first word (verb) and kind: 1 query, 2 update, 3 call, 4 insert, 5 delete,
 * 6 merge, 0 anything else.
 */
public class ParsedSql {
	private final List<String> pieces = new ArrayList<>();
	private final String[] parameterText;
	private final String verb;
	private final int type;

	public ParsedSql(String sql) {
		int start = 0;
		int i = 0;
		int n = sql.length();
		while (i < n) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"' || c == '`') {
				int end = sql.indexOf(c, i + 1);
				while (end > 0 && c != '`' && sql.charAt(end - 1) == '\\')
					end = sql.indexOf(c, end + 1);
				i = end < 0 ? n : end + 1;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				int end = sql.indexOf('\n', i);
				i = end < 0 ? n : end + 1;
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				i = end < 0 ? n : end + 2;
			} else if (c == '?') {
				pieces.add(sql.substring(start, i));
				start = ++i;
			} else {
				i++;
			}
		}
		pieces.add(sql.substring(start));
		parameterText = new String[pieces.size() - 1];
		String trimmed = sql.trim();
		int end = 0;
		while (end < trimmed.length() && Character.isLetter(trimmed.charAt(end)))
			end++;
		verb = trimmed.substring(0, end);
		type = kindOf(verb.toUpperCase(Locale.ROOT));
	}

	/** The text of sql, keeping the parameter text set on other. */
	public ParsedSql(String sql, ParsedSql other) {
		this(sql);
		if (other != null)
			System.arraycopy(other.parameterText, 0, parameterText, 0,
					Math.min(other.parameterText.length, parameterText.length));
	}

	private static int kindOf(String verb) {
		switch (verb) {
		case "SELECT":
		case "WITH":
		case "VALUES":
		case "FROM":
			return 1;
		case "UPDATE":
			return 2;
		case "CALL":
			return 3;
		case "INSERT":
			return 4;
		case "DELETE":
			return 5;
		case "MERGE":
			return 6;
		default:
			return 0;
		}
	}

	public int getType() {
		return type;
	}

	public String getVerb() {
		return verb;
	}

	public int getParameterCount() {
		return parameterText.length;
	}

	/** Sets the text that replaces parameter marker index (from 0). */
	public void setParameterText(int index, String text) {
		parameterText[index] = text;
	}

	/** A plain query: a SELECT without parameters. */
	public boolean isSimpleQuery() {
		return type == 1 && parameterText.length == 0;
	}

	/** The text with each marker replaced by its parameter text (a marker without one stays). */
	public String getSqlText() {
		StringBuilder s = new StringBuilder(pieces.get(0));
		for (int i = 0; i < parameterText.length; i++)
			s.append(parameterText[i] == null ? "?" : parameterText[i]).append(pieces.get(i + 1));
		return s.toString();
	}
}
