/*
 * Composite task that does no work of its own: the constructor adds a BuildLib and a Register
 * component, in that order, and every hook of the task itself is left empty.
 */
package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.commons.json.JSONException;

public class DeployUDX extends Task {

	public DeployUDX(Session session) {
		super(session);
		addComponent(new BuildLib(session));
		addComponent(new Register(session));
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

	@Override
	protected void executeSelf(Map<String, Object> params) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
	}

	@Override
	protected String getTaskName() {
		return "DeployUDX";
	}

}
