/*
 * Keeps the connection properties a driver reports, in the order they were added, and hands out
 * copies of them on request. In each copy the value is the caller's property where one is set, and
 * the registered default otherwise. toArray builds new DriverPropertyInfo objects, so the stored
 * defaults stay the same across repeated calls.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.DriverPropertyInfo;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The properties a driver lists through Driver.getPropertyInfo.
 */
public class BaseDriverPropertyInfos {
	/**
	 * Insertion order is kept, so toArray returns the entries in the order addProperty registered
	 * them.
	 */
	private final List<DriverPropertyInfo> infos = new ArrayList<>();

	public void addProperty(String name, String description, String defaultValue, String[] choices, boolean required) {
		DriverPropertyInfo info = new DriverPropertyInfo(name, defaultValue);
		info.description = description;
		info.choices = choices;
		info.required = required;
		infos.add(info);
	}

	/** The infos with the given values filled in where set. */
	public DriverPropertyInfo[] toArray(Properties given) {
		// Copying the caller's properties into a fresh BaseConnectionProperties lets a null
		// argument act like an empty set, in which case every entry keeps its default.
		BaseConnectionProperties props = new BaseConnectionProperties();
		if (given != null)
			props.putAll(given);
		DriverPropertyInfo[] out = new DriverPropertyInfo[infos.size()];
		for (int i = 0; i < out.length; i++) {
			DriverPropertyInfo src = infos.get(i);
			// A new object is built for each entry so the registered default is never overwritten.
			// The choices array is shared with the stored entry rather than copied.
			DriverPropertyInfo info = new DriverPropertyInfo(src.name,
					props.getProperty(src.name) != null ? props.getProperty(src.name) : src.value);
			info.description = src.description;
			info.choices = src.choices;
			info.required = src.required;
			out[i] = info;
		}
		return out;
	}
}
