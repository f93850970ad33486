package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Asks the server for its API version through the getApiVersion API, with no task parameters of
 * its own. A non-success result code becomes a UDXException. Otherwise the first item of the
 * response is stored back into the argument map under apiVersion.
 */
public class GetApiVersion extends Task {

	public GetApiVersion(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
	}

	@Override
	protected void validate(Map<String, Object> params) throws UDXException {
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> params)
			throws UDXException, JSONException {
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		HashMap<String, Object> paramMap = (HashMap<String, Object>) extractParamsForWebRequest(args);
		JSONObject jsonResponse = session.executeAPI(
				Session.APIRequest.getApiVersion.name(), paramMap, null, false, null);

		if (!jsonResponse.getString("resultCode").equals(
				"success"))
			throw new UDXException(jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));

		// Only the first element of items is read; a null value leaves apiVersion out of args.
		JSONArray callResult = (JSONArray) jsonResponse.get("items");
		String res = callResult.getString(0);
		if (res != null)
			args.put("apiVersion", res);
	}

	@Override
	protected String getTaskName() {
		return "GetApiVersion";
	}

}
