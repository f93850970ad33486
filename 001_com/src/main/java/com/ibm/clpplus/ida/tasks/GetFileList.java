package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.IdaCliLogger;
import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.TranslateAndAddFileParams;
import com.ibm.clpplus.ida.UDXException;
import com.ibm.clpplus.ida.UDXReturnObject;
import com.ibm.clpplus.util.MessageUtil;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Lists the files of a project through the getFileList API, forwarding proj, files, recurse, type
 * and dirOnly. On success the items go to the log, the task result and the argument map under
 * fileList, which is where HandleFileList reads them. The static getFiles runs a fresh task on its
 * own and returns those items as a list of JSON objects.
 */
public class GetFileList extends Task {

	public GetFileList(Session session) {
		super(session);
	}

	/**
	 * Runs a new GetFileList for one project and reads the items back from its future result. Any
	 * UDXException is passed on unchanged. Every other exception is replaced by an "Unknown error"
	 * UDXException with code -1, so the original cause is not kept.
	 */
	public static List<JSONObject> getFiles(Session session,
			IdaCliLogger logger, String project) throws UDXException {

		Task getFiles = new GetFileList(session);
		if (logger != null)
			getFiles.setLogger(logger);

		Map<String, String> params = new HashMap<String, String>();
		params.put("proj", project);
		try {
			TranslateAndAddFileParams translatedParams = new TranslateAndAddFileParams(
					params);
			getFiles.setArgs(translatedParams);
			getFiles.execute();

			UDXReturnObject futureResult = getFiles.getFutureResult();
			JSONArray items = futureResult.getReturnObject().getJSONArray(
					"items");
			List<JSONObject> files = new ArrayList<JSONObject>(items);
			return files;
		} catch (UDXException e) {
			throw e;
		} catch (Exception e) {
			throw new UDXException("Unknown error", -1);
		}
	}

	@Override
	protected void setParameters() {
		paramsForWebRequest.addAll(Arrays.asList(new String[] { "proj",
				"files", "recurse", "type", "dirOnly" }));
		paramsAllowed.addAll(paramsForWebRequest);
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
		Params.checkMandatoryParameters(args, "proj");
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException {
		// The check is on presence only, so dirOnly and type are rejected together even when
		// dirOnly is false.
		if (args.containsKey("dirOnly")
				&& args.containsKey("type")) {
			throw new UDXException(
					UDXException.INCOMPATIBLE_PARAMS.intValue(),
					"dirOnly", "type");
		}
	}
	
	

	@Override
	@SuppressWarnings("unchecked")
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		HashMap<String, Object> paramMap = (HashMap<String, Object>) extractParamsForWebRequest(args);
		log.logMessage(paramMap,
				MessageUtil.getMRIString("CLI_MSG_PARAMETERS"));

		JSONObject jsonResponse = session.executeAPI(
				Session.APIRequest.getFileList.toString(), paramMap, null, false, null);

		if (jsonResponse.getString("resultCode").equals(
				"success")) {
			log.logMessage(MessageUtil.getMRIString("CLI_MSG_RESULT_SUCCESS"),
					"linebreakafter");
			log.logMessage(MessageUtil.getMRIString("CLI_MSG_FILE_LIST"),
					"linebreakafter");
			log.logMessage(jsonResponse.getJSONArray("items"));
			result.setItems(jsonResponse.getJSONArray("items"));

			// The items are put back into the shared argument map so that a following task reading
			// fileList receives them.
			args.put("fileList",
					jsonResponse.getJSONArray("items"));

		} else {
			// The failure is logged before it is thrown, so it appears in the log even if the
			// caller handles it.
			UDXException ude = new UDXException(
					jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));
			log.logMessage(ude,
					MessageUtil.getMRIString("CLI_MSG_RES_FAILED"));
			throw ude;
		}
	}

	@Override
	protected String getTaskName() {
		return "GetFileList";
	}
}
