package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Reads the connection properties out of a driver URL.
 */
public abstract class BaseURLParser {
	/** Returns false when the URL is not in this driver's form. */
	public abstract boolean parse(String url, String subProtocol, BaseConnectionProperties properties);
}
