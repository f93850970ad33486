/*
 * Parses a driver URL of the form
 * jdbc:<prefix>:<subProtocol>://host[:port][/database][;name=value]... into connection properties.
 * It returns false only when the URL is null or does not start with the prefix. Otherwise it puts
 * databaseName, portNumber and serverName, each only when that part is present, then one property
 * for each name=value pair. For example, the rest "//db1:5432/sales;user=x" gives databaseName
 * "sales", portNumber "5432", serverName "db1" and user "x".
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * URLs of the form jdbc:datadirect:&lt;driver&gt;://host[:port][/database][;name=value]...
 */
public class BaseURLParserConnectDrivers extends BaseURLParser {
	@Override
	public boolean parse(String url, String subProtocol, BaseConnectionProperties properties) {
		// The prefix is rebuilt on each call from the data source's sub-protocol prefix and the
		// given sub-protocol, each followed by a colon.
		String prefix = "jdbc:" + com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource.getSubProtocolPrefix() + ":"
				+ subProtocol + ":";
		if (url == null || !url.toLowerCase().startsWith(prefix))
			return false;
		String rest = url.substring(prefix.length());
		String[] parts = rest.split(";");
		String address = parts[0];
		if (address.startsWith("//"))
			address = address.substring(2);
		// The database is cut off first, so that a colon after the slash is never read as the port
		// separator.
		int slash = address.indexOf('/');
		if (slash >= 0) {
			// A trailing slash with nothing after it sets no databaseName.
			if (slash + 1 < address.length())
				properties.put("databaseName", address.substring(slash + 1));
			address = address.substring(0, slash);
		}
		// lastIndexOf takes the text after the last colon as the port.
		int colon = address.lastIndexOf(':');
		if (colon >= 0) {
			properties.put("portNumber", address.substring(colon + 1));
			address = address.substring(0, colon);
		}
		if (!address.isEmpty())
			properties.put("serverName", address);
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			// A pair with no '=', or with '=' as its first character, is skipped; names and values
			// are trimmed.
			if (eq > 0)
				properties.put(parts[i].substring(0, eq).trim(), parts[i].substring(eq + 1).trim());
		}
		return true;
	}
}
