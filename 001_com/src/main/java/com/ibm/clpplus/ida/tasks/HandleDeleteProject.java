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
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Issues one deleteProject API call for a single project, forwarding proj, dropUDXS and a fixed
 * deleteprojectapi value of "2". It accepts cascade, force, skipdependencycheck and useExisting,
 * but does not send them. When useExisting is "true" it returns without any request. A successful
 * call prints a confirmation with the project name, and any other result code throws.
 */
public class HandleDeleteProject extends Task {
	public HandleDeleteProject(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
		paramsForWebRequest.addAll(Arrays.asList(new String[] { "proj",
				"dropUDXS", "deleteprojectapi" }));
		paramsAllowed.addAll(paramsForWebRequest);
		paramsAllowed.add("useExisting");

		paramsAllowed.add("cascade");
		paramsAllowed.add("force");
		paramsAllowed.add("skipdependencycheck");
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {

		// The API value is set before the useExisting check, so args carry it even when no request
		// is made.
		args.put("deleteprojectapi", "2");
		// useExisting is parsed as a string, so only a value reading "true", in any case, skips
		// the deletion.
		if (args.containsKey("useExisting")
				&& Boolean.parseBoolean((String) args.get("useExisting")))
			return;

		log.logMessage(MessageUtil.getMRIString("CLI_MSG_DELETING_PRJ",
				(String) args.get("proj")), "linebreakafter");
		HashMap<String, Object> paramMap = (HashMap<String, Object>) extractParamsForWebRequest(args);
		JSONObject jsonResponse = session.executeAPI(
				Session.APIRequest.deleteProject.toString(), paramMap, null, false, null);

		if (jsonResponse.getString("resultCode").equals(
				"success")) {

			Utils.println(
					MessageUtil.getMRIString("CLI_MSG_PROJ_DELETED_ID",
							(String) args.get("proj")), Settings.getSettings());

			log.logMessage(MessageUtil.getMRIString("CLI_MSG_ACTION_SUCCESS"),
					"linebreakafter");
		}

		else
			throw new UDXException(jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));
	}

	@Override
	protected void validate(Map<String, Object> params) throws UDXException {
		Params.checkMandatoryParameters(params, "proj");
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> params)
			throws UDXException {
	}

	@Override
	protected String getTaskName() {
		return "HandleDeleteProject";
	}

}
