package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.common.Settings;
import com.ibm.clpplus.ida.IdaUtils;
import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.UDXException;
import com.ibm.clpplus.util.MessageUtil;
import com.ibm.clpplus.util.Utils;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Drops one or more UDXs named in a comma-separated name argument via the dropUDX API.
 * calculateAndAdditionalValidate first requires name and then turns it into a JSON object with a
 * name array, which is what gets sent. executeSelf prints the returned items and records them in
 * the result on success, or records the result code and throws otherwise.
 */
public class DropUDXS extends Task {

	public DropUDXS(Session session) {
		super(session);
	}

	// Replaces the comma separated "name" argument with a JSON object holding the list of names
	private void prepareUDXNamesToDrop(Map<String, Object> args)
			throws JSONException {
		String udxNames = (String) args.get("name");
		JSONObject udxNamesJson = new JSONObject();
		JSONArray udxNamesArr = new JSONArray();
		if (udxNames != null) {
			// Example: "udx1,udx2" becomes an object whose "name" member is the array of the split
			// pieces. A null argument leaves args unchanged.
			udxNamesArr.addAll(IdaUtils.splitString(udxNames, ',', true, true));
			udxNamesJson.put("name", udxNamesArr);
			args.put("name", udxNamesJson);
		}
	}

	@Override
	protected void setParameters() {
		paramsForWebRequest.addAll(Collections.singletonList("name"));
		paramsAllowed.addAll(paramsForWebRequest);
	}

	@Override
	protected void validate(Map<String, Object> params) throws UDXException {
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException {
		// The mandatory check runs before the conversion, so name has been checked for presence by
		// the time it is split.
		Params.checkMandatoryParameters(args, "name");
		prepareUDXNamesToDrop(args);
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		HashMap<String, Object> paramMap = (HashMap<String, Object>) extractParamsForWebRequest(args);
		JSONObject jsonResponse = session.executeAPI(
				Session.APIRequest.dropUDX.toString(), paramMap, null, false, null);

		JSONArray items = jsonResponse.getJSONArray("items");
		// The returned items are printed as "first, second, ..." before the result code is
		// checked, so they also appear on a failed response that lists items.
		if (items != null && !items.isEmpty()) {
			Utils.print(MessageUtil.getMRIString("CLI_MSG_UDX_DROPPED_ID",
					items.getString(0)), Settings.getSettings());

			for (int iCnt = 1; iCnt < items.size(); iCnt++) {
				Utils.print(", ", Settings.getSettings());
				Utils.print(items.getString(iCnt), Settings.getSettings());

			}
			Utils.println("", Settings.getSettings());
		}

		if (jsonResponse.getString("resultCode").equals(
				"success")) {
			result.setItems(jsonResponse.getJSONArray("items"));
		} else {
			// The status is recorded before throwing, so a caller holding the result can still see
			// the server's result code.
			result.setStatus(jsonResponse.getString("resultCode"));
			throw new UDXException(jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));
		}
	}

	@Override
	protected String getTaskName() {
		return "DropUDXS";
	}
}
