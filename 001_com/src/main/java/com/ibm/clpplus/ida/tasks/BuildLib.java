package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.UDXException;
import com.ibm.clpplus.util.MessageUtil;

import java.io.IOException;
import java.util.Map;

import org.apache.commons.json.JSONException;

/**
 * Has the server build the library of a project's sources. Its name is left in args under "lib"
 * for Register.
 */
public class BuildLib extends ListUDX {

	public BuildLib(Session session) {
		super(session, Session.APIRequest.buildLib);
	}

	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			UDXException, IOException {
		super.executeSelf(args);
		String lib = result.getReturnObject().getJSONArray("items").getString(0);
		args.put("lib", lib);
		log.logMessage(MessageUtil.getMRIString("CLI_MSG_LIB_BUILT_ID", lib), "linebreakafter");
	}

	@Override
	protected String getTaskName() {
		return "BuildLib";
	}
}
