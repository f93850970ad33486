package com.ibm.fluidquery.phoenix.api.core;

import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Text output of the line-mode tools: result sets as aligned columns and elapsed times.
 */
public final class OutputUtils {
	private OutputUtils() {
	}

	/** Elapsed milliseconds as seconds with three decimals, e.g. "1.250 seconds". */
	public static String formatElapsed(long millis) {
		return String.format("%d.%03d seconds", millis / 1000, millis % 1000);
	}

	/**
	 * Prints the rows of r as columns separated by separator, each as wide as its widest value,
	 * under a header of the column labels (and their type names when showTypes), then the row count.
	 */
	public static void printResultSet(PrintStream out, ResultSet r, boolean showTypes, char separator) throws SQLException {
		final ResultSetMetaData meta = r.getMetaData();
		final int count = meta.getColumnCount();
		final List<String[]> lines = new ArrayList<>();
		final String[] labels = new String[count];
		final String[] types = new String[count];
		for (int i = 0; i < count; i++) {
			labels[i] = meta.getColumnLabel(i + 1);
			types[i] = meta.getColumnTypeName(i + 1);
		}
		lines.add(labels);
		if (showTypes) {
			lines.add(types);
		}
		final int headerLines = lines.size();
		while (r.next()) {
			final String[] row = new String[count];
			for (int i = 0; i < count; i++) {
				final Object value = r.getObject(i + 1);
				row[i] = value == null ? "NULL" : value.toString();
			}
			lines.add(row);
		}
		final int[] widths = new int[count];
		for (String[] line : lines) {
			for (int i = 0; i < count; i++) {
				widths[i] = Math.max(widths[i], line[i] == null ? 0 : line[i].length());
			}
		}
		for (int n = 0; n < lines.size(); n++) {
			if (n == headerLines) {
				printRule(out, widths, separator);
			}
			final StringBuilder sb = new StringBuilder();
			for (int i = 0; i < count; i++) {
				sb.append(i == 0 ? "" : String.valueOf(separator)).append(pad(lines.get(n)[i], widths[i]));
			}
			out.println(sb);
		}
		if (lines.size() == headerLines) {
			printRule(out, widths, separator);
		}
		final int rows = lines.size() - headerLines;
		out.println(rows + (rows == 1 ? " row" : " rows"));
		out.flush();
	}

	private static void printRule(PrintStream out, int[] widths, char separator) {
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < widths.length; i++) {
			sb.append(i == 0 ? "" : String.valueOf(separator)).append(pad("", widths[i]).replace(' ', '-'));
		}
		out.println(sb);
	}

	private static String pad(String s, int width) {
		final StringBuilder sb = new StringBuilder(s == null ? "" : s);
		while (sb.length() < width) {
			sb.append(' ');
		}
		return sb.toString();
	}
}
