/*
 * Builds a JSON object keyed by each map key's string form. DriverPropertyInfo values become
 * objects with value, description, required and, when present, choices; any other value gives only
 * its string form as value.
 */
package com.ibm.fluidquery.postgresql.portal.impl.props;

import java.sql.DriverPropertyInfo;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes the driver's connection properties (name to DriverPropertyInfo) as JSON for the portal.
 */
public class PropertiesJsonWriter {
	public static JSONObject toJson(Map<?, ?> properties) {
		JSONObject json = new JSONObject();
		for (Map.Entry<?, ?> e : properties.entrySet()) {
			JSONObject p = new JSONObject();
			if (e.getValue() instanceof DriverPropertyInfo) {
				DriverPropertyInfo info = (DriverPropertyInfo) e.getValue();
				// A null value or description is written as an empty string, so both fields are
				// always present.
				p.put("value", info.value == null ? "" : info.value);
				p.put("description", info.description == null ? "" : info.description);
				p.put("required", info.required);
				if (info.choices != null)
					p.put("choices", new JSONArray(info.choices));
			} else {
				p.put("value", String.valueOf(e.getValue()));
			}
			json.put(String.valueOf(e.getKey()), p);
		}
		return json;
	}
}
