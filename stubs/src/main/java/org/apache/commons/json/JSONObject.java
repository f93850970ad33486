/*
 * Stand-in for the JSON library org.apache.commons.json (not served on Maven Central): a JSON
 * object is a HashMap whose values are strings, numbers, booleans, nulls, JSONObjects and
 * JSONArrays. Parsing and printing are handed on to org.json.
 */
package org.apache.commons.json;

import java.util.HashMap;
import java.util.Map;

public class JSONObject extends HashMap<String, Object> {
	private static final long serialVersionUID = 1L;

	public JSONObject() {
	}

	public JSONObject(String json) throws JSONException {
		try {
			putAll((JSONObject) fromOrgJson(new org.json.JSONObject(json)));
		} catch (org.json.JSONException e) {
			throw new JSONException(e.getMessage());
		}
	}

	/** Turns org.json values (and their JSONObject.NULL) into this library's values. */
	@SuppressWarnings("unchecked")
	static Object fromOrgJson(Object value) {
		if (value instanceof org.json.JSONObject) {
			JSONObject result = new JSONObject();
			org.json.JSONObject o = (org.json.JSONObject) value;
			for (String key : o.keySet())
				result.put(key, fromOrgJson(o.get(key)));
			return result;
		}
		if (value instanceof org.json.JSONArray) {
			JSONArray result = new JSONArray();
			for (Object item : (org.json.JSONArray) value)
				result.add(fromOrgJson(item));
			return result;
		}
		return org.json.JSONObject.NULL.equals(value) ? null : value;
	}

	static <T> T cast(Object value, Class<T> type, String where) throws JSONException {
		if (value == null || type.isInstance(value))
			return type.cast(value);
		throw new JSONException("JSONObject" + where + " is not a " + type.getSimpleName());
	}

	private Object value(String key) throws JSONException {
		if (!containsKey(key))
			throw new JSONException("JSONObject[\"" + key + "\"] not found");
		return get(key);
	}

	private Number number(String key) throws JSONException {
		Object value = value(key);
		if (value instanceof Number)
			return (Number) value;
		try {
			return Double.valueOf(String.valueOf(value));
		} catch (NumberFormatException e) {
			throw new JSONException("JSONObject[\"" + key + "\"] is not a number");
		}
	}

	public String getString(String key) throws JSONException {
		Object value = value(key);
		return value == null ? null : value.toString();
	}

	public int getInt(String key) throws JSONException {
		return number(key).intValue();
	}

	public long getLong(String key) throws JSONException {
		return number(key).longValue();
	}

	public double getDouble(String key) throws JSONException {
		return number(key).doubleValue();
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		return cast(value(key), JSONArray.class, "[\"" + key + "\"]");
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		return cast(value(key), JSONObject.class, "[\"" + key + "\"]");
	}

	public JSONObject optJSONObject(String key) {
		Object value = get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	public JSONArray optJSONArray(String key) {
		Object value = get(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	public String optString(String key, String defaultValue) {
		Object value = get(key);
		return value == null ? defaultValue : value.toString();
	}

	@Override
	public String toString() {
		return new org.json.JSONObject((Map<String, Object>) this).toString();
	}

	public String toString(int indent) throws JSONException {
		return new org.json.JSONObject((Map<String, Object>) this).toString(indent);
	}
}
