package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;

/**
 * Turns the file list that GetFileList stored under fileList into a plain array of the fname
 * values. It puts that array into args under both files and uploadedFiles. fileList is required
 * before execution.
 */
class HandleFileList extends Task {

	HandleFileList(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException {
		Params.checkMandatoryParameters(args, "fileList");
	}

	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		// collect the file names from the list returned by GetFileList
		JSONArray resultOfGetList = (JSONArray) args
				.get("fileList");
		JSONArray itemsArray = new JSONArray();
		for (int i = 0; i < resultOfGetList.size(); i++) {
			// An empty fileList yields empty arrays, and entries without fname add null.
			itemsArray.add(resultOfGetList.getJSONObject(i).get("fname"));
		}
		// Both keys refer to the same array instance, so a change made through one is seen through
		// the other.
		args.put("files", itemsArray);
		args.put("uploadedFiles", itemsArray);
	}

	@Override
	protected String getTaskName() {
		return "inner class handleFileList";
	}
}
