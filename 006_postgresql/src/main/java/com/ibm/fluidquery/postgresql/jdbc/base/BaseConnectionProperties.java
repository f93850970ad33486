package com.ibm.fluidquery.postgresql.jdbc.base;

import java.util.Locale;
import java.util.Properties;

/**
 * Connection properties from the URL and the Properties object; names are case-insensitive.
 */
public class BaseConnectionProperties extends Properties {

	private static String key(Object k) {
		return String.valueOf(k).toUpperCase(Locale.ROOT);
	}

	@Override
	public synchronized Object put(Object k, Object v) {
		return super.put(key(k), v);
	}

	@Override
	public synchronized Object get(Object k) {
		return super.get(key(k));
	}

	@Override
	public String getProperty(String k) {
		Object v = get(k);
		return v == null ? null : v.toString();
	}

	public String getString(String k) {
		return getProperty(k);
	}

	public char[] getUser() {
		String u = getProperty("user");
		return u == null ? new char[0] : u.toCharArray();
	}

	public char[] getPassword() {
		String p = getProperty("password");
		return p == null ? new char[0] : p.toCharArray();
	}
}
