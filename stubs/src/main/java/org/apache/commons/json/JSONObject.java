/*
 * Stand-in for the commons JSON library's object (not served): a map of member names to values
 * (String, Number, Boolean, JSONObject, JSONArray or null). Parsing and printing are handed on to
 * the served org.json library.
 */
package org.apache.commons.json;

import java.util.HashMap;
import java.util.Iterator;

public class JSONObject extends HashMap<String, Object> {
    public JSONObject() {
    }

    public JSONObject(String text) throws JSONException {
        try {
            fill(new org.json.JSONObject(text));
        } catch (org.json.JSONException e) {
            throw new JSONException(e.getMessage(), e);
        }
    }

    JSONObject(org.json.JSONObject o) {
        fill(o);
    }

    private void fill(org.json.JSONObject o) {
        for (Iterator<String> it = o.keys(); it.hasNext();) {
            String k = it.next();
            put(k, wrap(o.get(k)));
        }
    }

    static Object wrap(Object v) {
        if (v instanceof org.json.JSONObject) return new JSONObject((org.json.JSONObject) v);
        if (v instanceof org.json.JSONArray) return new JSONArray((org.json.JSONArray) v);
        return v == org.json.JSONObject.NULL ? null : v;
    }

    public JSONObject optJSONObject(String key) {
        Object v = get(key);
        return v instanceof JSONObject ? (JSONObject) v : null;
    }

    public JSONArray optJSONArray(String key) {
        Object v = get(key);
        return v instanceof JSONArray ? (JSONArray) v : null;
    }

    public String optString(String key, String defaultValue) {
        Object v = get(key);
        return v == null ? defaultValue : v.toString();
    }

    private Number number(String key) throws JSONException {
        Object v = get(key);
        if (v instanceof Number) return (Number) v;
        try {
            if (v instanceof String) return Double.valueOf((String) v);
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new JSONException("JSONObject[" + key + "] is not a number: " + v);
    }

    public double getDouble(String key) throws JSONException {
        return number(key).doubleValue();
    }

    public long getLong(String key) throws JSONException {
        return number(key).longValue();
    }

    public String toString(int indentFactor) throws JSONException {
        return new org.json.JSONObject(this).toString(indentFactor);
    }

    @Override
    public String toString() {
        return new org.json.JSONObject(this).toString();
    }
}
