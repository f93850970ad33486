/*
 * Stand-in for the commons JSON library's array (not served): a list of values as JSONObject holds
 * them. Printing is handed on to the served org.json library.
 */
package org.apache.commons.json;

import java.util.ArrayList;

public class JSONArray extends ArrayList<Object> {
    public JSONArray() {
    }

    JSONArray(org.json.JSONArray a) {
        for (Object v : a) add(JSONObject.wrap(v));
    }

    public JSONArray put(Object value) {
        add(value);
        return this;
    }

    public int length() {
        return size();
    }

    public JSONObject getJSONObject(int index) throws JSONException {
        Object v = get(index);
        if (v instanceof JSONObject) return (JSONObject) v;
        throw new JSONException("JSONArray[" + index + "] is not a JSONObject");
    }

    @Override
    public String toString() {
        return new org.json.JSONArray(this).toString();
    }
}
