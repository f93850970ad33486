package com.ibm.clpplus.ida;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class IdaUtils {

	public static String join(String separator, List<String> items) {
		return String.join(separator, items);
	}

	/** Splits s at each separator, trimming the parts and leaving out empty ones if asked. */
	public static List<String> splitString(String s, char separator,
			boolean trim, boolean skipEmpty) {
		List<String> parts = new ArrayList<String>();
		for (String part : s.split(Pattern.quote(String.valueOf(separator)), -1)) {
			if (trim)
				part = part.trim();
			if (!(skipEmpty && part.isEmpty()))
				parts.add(part);
		}
		return parts;
	}
}
