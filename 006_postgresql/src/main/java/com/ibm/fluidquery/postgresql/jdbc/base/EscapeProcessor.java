/*
 * Rewrites JDBC escapes by scanning the statement one character at a time: copy recurses at each
 * '{' to gather the escape body, translate picks a keyword and hands the parsed pieces to the
 * translator, and the result replaces the braces. A one-element array is the cursor that all
 * recursion levels share, and quoted runs are copied without looking inside.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Replaces the JDBC escapes of a statement's text ({fn ...}, {d ...}, {t ...}, {ts ...}, {oj ...},
 * {call ...}, {escape ...}) with what the driver's EscapeTranslatorBase makes of them (SparkSQL
 * driver). Escapes may nest; text in quotes is left alone.
 */
public final class EscapeProcessor {
	/**
	 * Only the static methods are used; no instances are made.
	 */
	private EscapeProcessor() {
	}

	public static String apply(String sql, EscapeTranslatorBase translator) throws SQLException {
		// Text without '{' is returned unchanged, as the same string.
		if (sql.indexOf('{') < 0)
			return sql;
		StringBuilder out = new StringBuilder();
		// An array lets a recursive call move the position seen by its caller.
		int[] pos = { 0 };
		copy(sql, pos, out, translator, false);
		return out.toString();
	}

	/** Copies sql from pos[0] to out up to the end (or the '}' that closes an escape). */
	private static void copy(String sql, int[] pos, StringBuilder out, EscapeTranslatorBase translator, boolean inEscape)
			throws SQLException {
		while (pos[0] < sql.length()) {
			char c = sql.charAt(pos[0]);
			if (c == '\'' || c == '"' || c == '`') {
				int end = sql.indexOf(c, pos[0] + 1);
				// An unclosed quote copies the rest of the text; a doubled quote like 'it''s' is
				// read as two adjacent quoted runs.
				end = end < 0 ? sql.length() : end + 1;
				out.append(sql, pos[0], end);
				pos[0] = end;
			} else if (c == '{') {
				pos[0]++;
				StringBuilder inner = new StringBuilder();
				copy(sql, pos, inner, translator, true);
				// Inner escapes are translated before their outer one, so "{fn UCASE({fn
				// LCASE(x)})}" hands UCASE the already translated argument.
				out.append(translate(inner.toString().trim(), translator));
			} else if (c == '}' && inEscape) {
				pos[0]++;
				return;
			} else {
				out.append(c);
				pos[0]++;
			}
		}
	}

	private static String translate(String escape, EscapeTranslatorBase translator) throws SQLException {
		int space = 0;
		// The keyword stops at whitespace or '(', so "{?= call f}" gives "?=", which is routed as
		// a call.
		while (space < escape.length() && !Character.isWhitespace(escape.charAt(space)) && escape.charAt(space) != '(')
			space++;
		String keyword = escape.substring(0, space).toLowerCase(Locale.ROOT);
		String rest = escape.substring(space).trim();
		switch (keyword) {
		case "fn":
			return translator.translateFunctionEscape(function(rest));
		case "d":
			return dateTime(8194, rest, translator);
		case "t":
			return dateTime(8193, rest, translator);
		case "ts":
			return dateTime(8196, rest, translator);
		case "oj":
			// When the translator answers 1 only the text after oj is kept; otherwise the whole
			// escape goes back in braces.
			return translator.getTranslationNeeded(8208) == 1 ? rest : "{" + escape + "}";
		case "escape":
			return translator.translateEscapeEscape(new LikeEscapeClause(rest));
		default:
			if (keyword.equals("call") || keyword.startsWith("?"))
				return translator.translateCallEscape(new CallEscape(escape));
			// Unknown keywords come back unchanged, braces included.
			return "{" + escape + "}";
		}
	}

	private static String dateTime(int type, String literal, EscapeTranslatorBase translator) throws SQLException {
		// The quotes are stripped: "'2020-01-02'" becomes 2020-01-02; a lone quote character is
		// kept as it is.
		String value = literal.length() > 1 && literal.charAt(0) == '\'' ? literal.substring(1, literal.lastIndexOf('\''))
				: literal;
		if (translator.getTranslationNeeded(type) == 1)
			return "'" + value + "'";
		return translator.translateTimestampEscape(new DateTimeEscape(type, value));
	}

	/** "name(a, b)": its type (index in FunctionEscape.functionNames, -1 if none) and arguments. */
	private static FunctionEscape function(String text) {
		int open = text.indexOf('(');
		String name = (open < 0 ? text : text.substring(0, open)).trim().toUpperCase(Locale.ROOT);
		// The uppercased name is looked up in functionNames; unknown names get type -1.
		int type = java.util.Arrays.asList(FunctionEscape.functionNames).indexOf(name);
		List<StringBuilder> args = new ArrayList<>();
		if (open >= 0) {
			int close = text.lastIndexOf(')');
			// With no closing parenthesis after the open one, the arguments run to the end of the
			// text.
			String inside = text.substring(open + 1, close < open ? text.length() : close);
			int depth = 0;
			StringBuilder arg = new StringBuilder();
			char quote = 0;
			// Depth and quote tracking keep commas inside nested calls or quoted text from
			// splitting arguments.
			for (char c : inside.toCharArray()) {
				if (quote != 0) {
					if (c == quote)
						quote = 0;
				} else if (c == '\'' || c == '"') {
					quote = c;
				} else if (c == '(') {
					depth++;
				} else if (c == ')') {
					depth--;
				} else if (c == ',' && depth == 0) {
					args.add(new StringBuilder(arg.toString().trim()));
					arg.setLength(0);
					continue;
				}
				arg.append(c);
			}
			// "f()" gives no arguments, while "f(a,)" gives two, the second empty.
			if (arg.toString().trim().length() > 0 || !args.isEmpty())
				args.add(new StringBuilder(arg.toString().trim()));
		}
		return new FunctionEscape(type, text, args);
	}
}
