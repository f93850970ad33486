/*
 * Runs one request about a project. The task checks that proj is present, sends only proj to the
 * server through Session, and stores the answer's items as its result. getNames drives a whole
 * task run for a single project and turns those items into strings. request is the shared step,
 * also used by Register, that posts the parameters, turns a failed result code into a UDXException
 * and logs the items under the API name.
 */
package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.IdaCliLogger;
import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.TranslateAndAddFileParams;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * Lists the names of a project's UDXs. Its subclasses send their request about one project (proj)
 * the same way: ListDependingProjects and BuildLib.
 */
public class ListUDX extends Task {

	private final Session.APIRequest api;

	public ListUDX(Session session) {
		this(session, Session.APIRequest.listUDX);
	}

	ListUDX(Session session, Session.APIRequest api) {
		super(session);
		this.api = api;
	}

	public static List<String> getUdxList(Session session, IdaCliLogger logger,
			String project) throws JSONException, NoSuchAlgorithmException,
			UDXException, IOException {
		return getNames(new ListUDX(session), logger, project);
	}

	static List<String> getNames(Task task, IdaCliLogger logger, String project)
			throws JSONException, NoSuchAlgorithmException, UDXException, IOException {
		if (logger != null)
			task.setLogger(logger);
		// The map holds only proj, which every ListUDX-based task allows, so execute() raises no
		// unknown-parameter error.
		task.setArgs(new TranslateAndAddFileParams(Collections.singletonMap("proj", project)));
		task.execute();
		// Reads back the items that executeSelf stored from the server's answer.
		JSONArray items = task.getFutureResult().getReturnObject().getJSONArray("items");
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++)
			names.add(items.getString(i));
		return names;
	}

	/** Sends the request and gives its items; a result code other than success throws. */
	@SuppressWarnings("unchecked")
	static JSONArray request(Task task, Session session, Session.APIRequest api,
			Map<String, Object> params) throws JSONException, UDXException, IOException {
		// The cast holds because extractParamsForWebRequest builds a HashMap. No target folder is
		// passed, so an answer that is not JSON ends in an IOException rather than a saved file.
		JSONObject jsonResponse = session.executeAPI(api.name(),
				(HashMap<String, Object>) params, null, false, null);
		// A failure answer carries the server's message and errorMessageCode into the exception,
		// so its items are neither logged nor returned.
		if (!jsonResponse.getString("resultCode").equals("success"))
			throw new UDXException(jsonResponse.getString("message"),
					jsonResponse.getInt("errorMessageCode"));
		task.getLogger().logMessage(jsonResponse.getJSONArray("items"), api.name());
		return jsonResponse.getJSONArray("items");
	}

	@Override
	protected void setParameters() {
		paramsForWebRequest.add("proj");
		paramsAllowed.addAll(paramsForWebRequest);
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
		Params.checkMandatoryParameters(args, "proj");
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args) {
	}

	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			UDXException, IOException {
		result.setItems(request(this, session, api, extractParamsForWebRequest(args)));
	}

	@Override
	protected String getTaskName() {
		return "ListUDX";
	}
}
