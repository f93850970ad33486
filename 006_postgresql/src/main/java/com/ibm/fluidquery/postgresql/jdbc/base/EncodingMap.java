package com.ibm.fluidquery.postgresql.jdbc.base;

import java.nio.charset.Charset;

/**
 * Maps database encoding names to Java charset names.
 */
public class EncodingMap {
	/** The Java charset for an encoding name, or null if the JVM has none. */
	public static Charset findEncoding(String name) {
		try {
			return Charset.forName(name);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public static String toJavaEncoding(String encoding) {
		String upper = encoding.toUpperCase();
		if (upper.equals("UTF8") || upper.equals("UNICODE"))
			return "UTF-8";
		if (upper.matches("WIN\\d+"))
			return "windows-" + upper.substring(3);
		if (upper.matches("125\\d"))
			return "windows-" + upper;
		Charset cs = findEncoding(encoding);
		return cs == null ? encoding : cs.name();
	}
}
