/*
 * Stand-in for the JSON library org.apache.commons.json (not served on Maven Central): a JSON
 * array is a raw ArrayList of strings, numbers, booleans, nulls, JSONObjects and JSONArrays.
 * Parsing and printing are handed on to org.json.
 */
package org.apache.commons.json;

import java.util.ArrayList;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class JSONArray extends ArrayList {
	private static final long serialVersionUID = 1L;

	public JSONArray() {
	}

	public JSONArray put(Object value) {
		add(value);
		return this;
	}

	public int length() {
		return size();
	}

	public String getString(int index) throws JSONException {
		Object value = at(index);
		return value == null ? null : value.toString();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		return JSONObject.cast(at(index), JSONObject.class, "[" + index + "]");
	}

	private Object at(int index) throws JSONException {
		if (index < 0 || index >= size())
			throw new JSONException("JSONArray[" + index + "] not found");
		return get(index);
	}

	@Override
	public String toString() {
		return new org.json.JSONArray(this).toString();
	}
}
