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

	// Used by the SparkSQL driver.

	public String get(String k) {
		Object v = get((Object) k);
		return v == null ? null : v.toString();
	}

	/** The value as a number; 0 when it is not set. */
	public int getInt(String k) {
		String v = getProperty(k);
		return v == null || v.trim().length() == 0 ? 0 : Integer.parseInt(v.trim());
	}

	public boolean hasProperty(String k) {
		return get((Object) k) != null;
	}

	public java.util.Properties getProperties() {
		return this;
	}
}
