/*
 * Reuses the single-project flow of ListUDX with the listDependingProjects API: a run checks that
 * proj is given, posts it and keeps the returned items as the result.
 */
package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.IdaCliLogger;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import org.apache.commons.json.JSONException;

/**
 * Lists the projects that depend on a project.
 */
public class ListDependingProjects extends ListUDX {

	public ListDependingProjects(Session session) {
		super(session, Session.APIRequest.listDependingProjects);
	}

	public static List<String> getDependingProjects(Session session,
			IdaCliLogger logger, String project) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		// A null logger keeps the task's own log file, and a failure answer from the server
		// surfaces as a UDXException.
		return getNames(new ListDependingProjects(session), logger, project);
	}

	@Override
	protected String getTaskName() {
		return "ListDependingProjects";
	}
}
