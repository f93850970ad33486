package com.ibm.fluidquery.postgresql.jdbc.postcore.copy;

import java.text.ParseException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Client-side COPY: "COPY table [(columns)] FROM 'file' ..." and "COPY table|(query) TO 'file' ..."
 * name a file on this machine. The server is sent the same command with STDIN or STDOUT in place of
 * the file, and the driver moves the file's data.
 */
public class CopyCommand {

	private static final Pattern COPY = Pattern.compile(
			"(?is)^\\s*COPY\\s+(.+?)\\s+(FROM|TO)\\s+('(?:[^']|'')*'|STDIN|STDOUT|PROGRAM\\s+'(?:[^']|'')*')(.*)$");

	/** A COPY command with its local file (null when it names STDIN, STDOUT or a program). */
	public static class CopyParams {
		private final String source;
		private final String direction;
		private final String fileName;
		private final String rest;

		CopyParams(String source, String direction, String fileName, String rest) {
			this.source = source;
			this.direction = direction;
			this.fileName = fileName;
			this.rest = rest;
		}

		/** The local file the data comes from or goes to, or null. */
		public String getTarget() {
			return fileName;
		}

		public String getFileName() {
			return fileName;
		}

		/** STDIN for COPY ... FROM, STDOUT for COPY ... TO. */
		public String getDirection() {
			return direction;
		}

		/** The command the server is sent. */
		public String getCopySql() {
			return "COPY " + source + ("STDIN".equals(direction) ? " FROM STDIN" : " TO STDOUT") + rest;
		}
	}

	public static CopyParams parse(String sql) throws ParseException {
		Matcher m = COPY.matcher(sql);
		if (!m.matches())
			throw new ParseException("Not a COPY command of the form COPY <table> FROM|TO '<file>'", 0);
		String direction = m.group(2).equalsIgnoreCase("FROM") ? "STDIN" : "STDOUT";
		String target = m.group(3);
		String file = null;
		if (target.startsWith("'"))
			file = target.substring(1, target.length() - 1).replace("''", "'");
		return new CopyParams(m.group(1), direction, file, m.group(4));
	}
}
