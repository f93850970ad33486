package com.ibm.clpplus.ida;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONObject;

/**
 * The result of a task, in the form of the server's answers: resultCode ("success" until a task
 * sets another status) and items.
 */
public class UDXReturnObject {

	private final JSONObject returnObject = new JSONObject();

	public UDXReturnObject() {
		returnObject.put("resultCode", "success");
	}

	public JSONObject getReturnObject() {
		return returnObject;
	}

	public void setItems(JSONArray items) {
		returnObject.put("items", items);
	}

	public void setStatus(String status) {
		returnObject.put("resultCode", status);
	}
}
