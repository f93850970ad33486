package com.ibm.fluidquery.postgresql.portal.impl.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits text at a separator character (without regular expressions); empty parts are kept.
 */
public class StringSplitter {
	public static String[] split(String text, char separator) {
		List<String> parts = new ArrayList<>();
		int start = 0;
		for (int i = 0; i <= text.length(); i++) {
			if (i == text.length() || text.charAt(i) == separator) {
				parts.add(text.substring(start, i));
				start = i + 1;
			}
		}
		return parts.toArray(new String[0]);
	}
}
