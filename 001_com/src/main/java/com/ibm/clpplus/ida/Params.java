package com.ibm.clpplus.ida;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Checks and defaults of task parameters, shared by the tasks.
 */
public class Params {

	private static final List<String> YES = Arrays.asList("yes", "y", "true", "1");
	private static final List<String> NO = Arrays.asList("no", "n", "false", "0");
	private static final String DEFAULT_FORMAT = "zip";

	/** Refuses args that lack any of names (absent or empty). */
	public static void checkMandatoryParameters(Map<String, Object> args,
			String... names) throws UDXException {
		List<String> missing = new ArrayList<String>();
		for (String name : names) {
			Object value = args.get(name);
			if (value == null || value.toString().trim().isEmpty())
				missing.add(name);
		}
		if (!missing.isEmpty())
			throw new UDXException(UDXException.MISSING_PARAMS.intValue(),
					missing.toArray(new String[0]));
	}

	/** Replaces a yes/no value of name by "true" or "false"; absent, it gets defaultValue. */
	public static void normalizeBoolParam(Map<String, Object> args,
			String name, boolean defaultValue) throws UDXException {
		Object value = args.get(name);
		if (value == null) {
			args.put(name, Boolean.toString(defaultValue));
			return;
		}
		String word = value.toString().trim().toLowerCase();
		if (!YES.contains(word) && !NO.contains(word))
			throw new UDXException(UDXException.NOT_BOOLEAN.intValue(), name,
					value.toString());
		args.put(name, Boolean.toString(YES.contains(word)));
	}

	/** The archive format of a download: zip, which is also the default. */
	public static void checkDefaultFormat(Map<String, Object> args)
			throws UDXException {
		Object format = args.get("format");
		if (format == null)
			args.put("format", DEFAULT_FORMAT);
		else if (!DEFAULT_FORMAT.equalsIgnoreCase(format.toString()))
			throw new UDXException(UDXException.UNSUPPORTED_FORMAT.intValue(),
					format.toString());
	}
}
