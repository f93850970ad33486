/*
 * Maps the portal's response kinds to Content-Type header values, with text kinds in UTF-8, and
 * picks a kind from a file name.
 */
package com.ibm.fluidquery.portal.api;

/**
 * Content types of portal responses.
 */
public enum MIME {
	JSON("application/json; charset=utf-8"), TEXT("text/plain; charset=utf-8"), HTML("text/html; charset=utf-8"),
	PNG("image/png"), SVG("image/svg+xml"), ICO("image/x-icon"), JS("text/javascript; charset=utf-8"),
	CSS("text/css; charset=utf-8"), BINARY("application/octet-stream");

	private final String type;

	MIME(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	/** The type of a file by its extension. */
	public static MIME fromFile(String name) {
		// Matching ignores case, and a trailing .gz is dropped first, so app.JS.gz gives JS; an
		// unknown extension gives BINARY.
		String n = name.toLowerCase();
		if (n.endsWith(".gz"))
			n = n.substring(0, n.length() - 3);
		if (n.endsWith(".html") || n.endsWith(".htm"))
			return HTML;
		if (n.endsWith(".json"))
			return JSON;
		if (n.endsWith(".png"))
			return PNG;
		if (n.endsWith(".svg"))
			return SVG;
		if (n.endsWith(".ico"))
			return ICO;
		if (n.endsWith(".js"))
			return JS;
		if (n.endsWith(".css"))
			return CSS;
		if (n.endsWith(".txt"))
			return TEXT;
		return BINARY;
	}
}
