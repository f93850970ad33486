/*
 * Runs as a task with three required arguments, proj, name and lib, all of which are also sent to
 * the server. It posts them with the register API through ListUDX.request, stores the returned
 * items as its result and then prints a confirmation naming the UDX.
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
import java.util.Arrays;
import java.util.Map;

import org.apache.commons.json.JSONException;

/**
 * Registers the UDX "name" of a project from its library "lib" (left by BuildLib).
 */
public class Register extends Task {

	public Register(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
		// Only these three names are allowed, so any other argument makes execute() refuse the
		// run.
		paramsForWebRequest.addAll(Arrays.asList("proj", "name", "lib"));
		paramsAllowed.addAll(paramsForWebRequest);
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
		Params.checkMandatoryParameters(args, "proj", "name", "lib");
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args) {
	}

	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			UDXException, IOException {
		result.setItems(ListUDX.request(this, session, Session.APIRequest.register,
				extractParamsForWebRequest(args)));
		// Printed only after request returns, so a failed registration, which throws, prints
		// nothing.
		Utils.println(MessageUtil.getMRIString("CLI_MSG_UDX_REGISTERED_ID",
				(String) args.get("name")), Settings.getSettings());
	}

	@Override
	protected String getTaskName() {
		return "Register";
	}
}
