package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQL of a statement with its '?' parameter markers found (outside quotes and comments).
 * Markers are renamed by setParameterName (for example to $1, $2); getSql gives the text with the
 * names in place. A statement batch holds several texts, stepped through by nextBatch.
 */
public class SqlQuery {
	private final String original;
	private final int kind;
	private final List<String> pieces = new ArrayList<>();
	private final List<String> names = new ArrayList<>();
	/** Marker count of each statement of a multi-statement text. */
	private final List<Integer> statementMarkers = new ArrayList<>();
	private final List<String> statements = new ArrayList<>();
	private List<String> batch;
	private int batchIndex = -1;

	public SqlQuery(String sql, int kind, int sqlMode, int escapeMode, BaseExceptions exceptions) {
		this.original = sql;
		this.kind = kind;
		parse(sql);
	}

	/** A statement batch of plain texts. */
	public SqlQuery(List<String> batch, BaseExceptions exceptions) {
		this(batch.isEmpty() ? "" : batch.get(0), 2, 0, 0, exceptions);
		this.batch = batch;
	}

	public static int kindOf(String sql) {
		String s = sql.trim();
		while (s.startsWith("(") || s.startsWith("{"))
			s = s.substring(1).trim();
		String word = s.split("[\\s(]", 2)[0].toLowerCase();
		switch (word) {
		case "select":
		case "with":
		case "values":
		case "show":
		case "table":
			return 1;
		case "call":
		case "?=":
			return 3;
		case "insert":
			return 4;
		default:
			return 2;
		}
	}

	private void parse(String sql) {
		StringBuilder piece = new StringBuilder();
		StringBuilder statement = new StringBuilder();
		int markers = 0;
		int n = sql.length();
		for (int i = 0; i < n; i++) {
			char c = sql.charAt(i);
			if (c == '\'' || c == '"') {
				int end = sql.indexOf(c, i + 1);
				while (end > 0 && end + 1 < n && sql.charAt(end + 1) == c)
					end = sql.indexOf(c, end + 2);
				end = end < 0 ? n - 1 : end;
				piece.append(sql, i, end + 1);
				statement.append(sql, i, end + 1);
				i = end;
			} else if (c == '-' && i + 1 < n && sql.charAt(i + 1) == '-') {
				int end = sql.indexOf('\n', i);
				end = end < 0 ? n - 1 : end;
				piece.append(sql, i, end + 1);
				statement.append(sql, i, end + 1);
				i = end;
			} else if (c == '/' && i + 1 < n && sql.charAt(i + 1) == '*') {
				int end = sql.indexOf("*/", i + 2);
				end = end < 0 ? n - 1 : end + 1;
				piece.append(sql, i, end + 1);
				statement.append(sql, i, end + 1);
				i = end;
			} else if (c == '$' && i + 1 < n && sql.charAt(i + 1) == '$') {
				int end = sql.indexOf("$$", i + 2);
				end = end < 0 ? n - 1 : end + 1;
				piece.append(sql, i, end + 1);
				statement.append(sql, i, end + 1);
				i = end;
			} else if (c == '?') {
				pieces.add(piece.toString());
				piece.setLength(0);
				names.add("?");
				markers++;
				statement.append('\u0000');
			} else if (c == ';') {
				piece.append(c);
				if (statement.toString().trim().length() > 0) {
					statements.add(statement.toString());
					statementMarkers.add(markers);
				}
				statement.setLength(0);
				markers = 0;
			} else {
				piece.append(c);
				statement.append(c);
			}
		}
		pieces.add(piece.toString());
		if (statement.toString().trim().length() > 0) {
			statements.add(statement.toString());
			statementMarkers.add(markers);
		}
	}

	public String getSql() {
		if (batch != null && batchIndex >= 0)
			return batch.get(batchIndex);
		if (names.isEmpty())
			return original;
		StringBuilder sb = new StringBuilder(pieces.get(0));
		for (int i = 0; i < names.size(); i++)
			sb.append(names.get(i)).append(pieces.get(i + 1));
		return sb.toString();
	}

	public int getType() {
		return batch != null && batchIndex >= 0 ? kindOf(batch.get(batchIndex)) : kind;
	}

	public int getParameterCount() {
		return names.size();
	}

	public List<Integer> getParameterCounts() {
		return statementMarkers;
	}

	public void setParameterName(int index, String name) {
		names.set(index, name);
	}

	public boolean isMultiStatement() {
		return statements.size() > 1;
	}

	/** The statements of a multi-statement text, with their markers renamed $1.. per statement. */
	public List<String> getStatements() {
		List<String> out = new ArrayList<>();
		for (String s : statements) {
			StringBuilder sb = new StringBuilder();
			int k = 0;
			for (char c : s.toCharArray())
				sb.append(c == '\u0000' ? "$" + (++k) : String.valueOf(c));
			out.add(sb.toString());
		}
		return out;
	}

	/** The parameters of a multi-statement execution, split per statement. */
	public List<ObjectList> splitParameters(CachedRow row) {
		List<ObjectList> out = new ArrayList<>();
		if (row == null)
			return out;
		int pos = 0;
		for (int count : statementMarkers) {
			if (count == 0) {
				out.add(null);
				continue;
			}
			CachedRow part = new CachedRow(count);
			for (int i = 0; i < count; i++) {
				part.inputValues[i] = row.inputValues[pos];
				part.outputValues[i] = row.outputValues[pos];
				part.fields[i] = row.getField(pos);
				pos++;
			}
			ObjectList list = new ObjectList();
			list.add(part);
			out.add(list);
		}
		return out;
	}

	public int getBatchSize() {
		return batch == null ? 0 : batch.size();
	}

	public void nextBatch() {
		batchIndex++;
	}

	/** The table of an INSERT statement. */
	public String getTableName() {
		String s = original.trim();
		String lower = s.toLowerCase();
		int into = lower.indexOf("into") + 4;
		int end = into;
		while (end < s.length() && Character.isWhitespace(s.charAt(end)))
			end++;
		int start = end;
		boolean quoted = false;
		while (end < s.length()) {
			char c = s.charAt(end);
			if (c == '"')
				quoted = !quoted;
			else if (!quoted && (Character.isWhitespace(c) || c == '('))
				break;
			end++;
		}
		return s.substring(start, end);
	}

	/** The column list of an INSERT statement, or "*" when it names none. */
	public String getColumnList() {
		String s = original.trim();
		int table = s.indexOf(getTableName(), s.toLowerCase().indexOf("into")) + getTableName().length();
		String rest = s.substring(table).trim();
		if (rest.startsWith("(")) {
			int close = rest.indexOf(')');
			return rest.substring(1, close).trim();
		}
		return "*";
	}
}
