/*
 * Requests the sample files from the server through the downloadSamples API, sending only the
 * format parameter and passing targetDir as a separate argument to executeAPI. On success it logs
 * the returned items and prints the first one. Any other result code becomes a UDXException
 * carrying the server's message and error code.
 */
package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.common.Settings;
import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.UDXException;
import com.ibm.clpplus.util.MessageUtil;
import com.ibm.clpplus.util.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

public class DownloadSamples extends Task {
	public DownloadSamples(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
		// Only format is forwarded in the request; targetDir is accepted but kept out of the web
		// parameters.
		paramsForWebRequest.add("format");
		paramsAllowed.addAll(paramsForWebRequest);
		paramsAllowed.add("targetDir");
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException {
		Params.checkDefaultFormat(args);
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		// The unchecked cast assumes extractParamsForWebRequest returns a HashMap.
		HashMap<String, Object> paramMap = (HashMap<String, Object>) extractParamsForWebRequest(args);
		String targetDir = (String) args.get("targetDir");
		JSONObject jsonResponse = session.executeAPI(Session.APIRequest.downloadSamples.toString(),
				paramMap, null, false, targetDir);

		if (jsonResponse.getString("resultCode").equals(
				"success")) {
			JSONArray items = jsonResponse.getJSONArray("items");
			log.logMessage(MessageUtil.getMRIString("CLI_MSG_RESULT_SUCCESS"),
					"linebreakafter");
			log.logMessage(
					MessageUtil.getMRIString("CLI_MSG_FILE_DOWNLOADED_ID"),
					"linebreakafter");
			log.logMessage(items);
			// Only the first returned item is printed to the user; the whole list goes only to the
			// log.
			if (!items.isEmpty()) {
				Utils.println(MessageUtil.getMRIString(
						"CLI_MSG_FILE_DOWNLOADED_ID", items.getString(0)),
						Settings.getSettings());
			}
		} else {
			throw new UDXException(jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));
		}
	}

	@Override
	protected String getTaskName() {
		return "DownloadSamples";
	}
}
