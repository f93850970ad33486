/*
 * Deletes a server-side project, optionally also the projects that depend on it and the UDXs they
 * hold, by running one HandleDeleteProject task per project. validate enforces the allowed flag
 * combinations. executeSelf then either deletes the project alone or asks ListDependingProjects
 * for its dependents. It refuses when dependents exist without cascade, or when UDXs exist without
 * dropUDXS, and otherwise deletes every dependent before the project itself.
 */
package com.ibm.clpplus.ida.tasks;

import com.ibm.clpplus.ida.IdaCliLogger;
import com.ibm.clpplus.ida.IdaUtils;
import com.ibm.clpplus.ida.Params;
import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.Task;
import com.ibm.clpplus.ida.TranslateAndAddFileParams;
import com.ibm.clpplus.ida.UDXException;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.json.JSONException;

public class DeleteProject extends Task {

	public DeleteProject(Session session) {
		super(session);
	}

	@Override
	protected void setParameters() {
		paramsAllowed.addAll(Arrays.asList(new String[] { "proj", "dropUDXS",
				"cascade", "force", "skipdependencycheck" }));
	}

	@Override
	protected void validate(Map<String, Object> args) throws UDXException {
		// The four flags are normalized with false passed as their default, so the String casts
		// and parseBoolean calls below rely on each flag being held as a string.
		Params.checkMandatoryParameters(args, "proj");

		Params.normalizeBoolParam(args, "dropUDXS", false);

		Params.normalizeBoolParam(args, "cascade", false);

		Params.normalizeBoolParam(args, "force", false);

		Params.normalizeBoolParam(args, "skipdependencycheck", false);

		boolean nodep = Boolean.parseBoolean((String) args
				.get("skipdependencycheck"));
		boolean cascade = Boolean.parseBoolean((String) args
				.get("cascade"));
		boolean force = Boolean.parseBoolean((String) args.get("force"));

		// Skipping the dependency check is accepted only with force=yes and cascade=no. For
		// example skipdependencycheck=yes with force=no and cascade=no fails here, naming force
		// and "no".
		if (nodep) {
			if (cascade) {
				throw new UDXException(
						UDXException.INCOMPATIBLE_PARAMS.intValue(),
						"skipdependencycheck", "cascade", "yes");
			} else if (!force) {
				throw new UDXException(
						UDXException.INCOMPATIBLE_PARAMS.intValue(),
						"skipdependencycheck", "force", "no");
			}
		}

		// Cascade removes other projects too, so it needs force=yes as well.
		if (cascade && !force) {
			throw new UDXException(
					UDXException.INCOMPATIBLE_PARAMS.intValue(), "cascade",
					"force", "no");
		}

	}

	@Override
	protected void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException {
	}

	@Override
	protected void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		String project = (String) args.get("proj");
		boolean dropUdx = Boolean.parseBoolean((String) args.get("dropUDXS"));
		boolean cascade = Boolean.parseBoolean((String) args.get("cascade"));
		
		// With skipdependencycheck, dependents are never looked up and only the named project is
		// deleted.
		if (Boolean.parseBoolean((String) args.get("skipdependencycheck"))) {
			deleteWithoutCheckingDependencies(session, getLogger(), project, dropUdx);
			return;
		}

			List<String> deps = ListDependingProjects.getDependingProjects(session, this.getLogger(),
					project);

			if (deps.isEmpty()) {
				deleteWithoutCheckingDependencies(session, getLogger(), project, dropUdx);
				return;
			}
			

			
			// Example: project A with dependents B and C and no cascade fails with the message
			// "The project A depends on the following other projects: B, C. ...".
			if (!cascade) {
				String msg = "The project " + project + " depends on the following other projects: ";
				
				msg += IdaUtils.join(", ", new ArrayList<String>(deps)) + ". ";
				
				msg += "To remove it, pass cascade parameter or remove depending projects manually.";
				throw new UDXException(msg, -1);
			}
			

			// Without dropUDXS, the UDXs of the project and of all its dependents are gathered
			// first, so nothing is deleted if any UDX would block the removal.
			if (!dropUdx) {
				List<String> udxs = new ArrayList<String>();

				udxs.addAll(ListUDX.getUdxList(session, this.getLogger(),project));

				for (String dep : deps)
					udxs.addAll(ListUDX.getUdxList(session, this.getLogger(),dep));

				
				if(!udxs.isEmpty()) {
					String msg = "Unable to delete project as the following UDX exist: "
							+ IdaUtils.join(", ",new ArrayList<String>(udxs)) + ". ";
					msg += "Use dropUDXS parameter to drop them during project removal or remove them manually.";
					throw new UDXException(msg, -1);
				}
			}

			log.logMessage("after", "linebreakafter");

			// depending projects are removed first, then the project itself
			for (String dep : deps)
				deleteWithoutCheckingDependencies(session, this.getLogger(),dep, dropUdx);

			deleteWithoutCheckingDependencies(session, this.getLogger(),project, dropUdx);
	}

	/**
	 * Builds a string parameter map with only proj and dropUDXS and runs a new HandleDeleteProject
	 * task on it. The Boolean comes from autoboxed primitives at every call site, so toString
	 * yields "true" or "false".
	 */
	private static void deleteWithoutCheckingDependencies(Session session,
			IdaCliLogger loggerOrNull,
			String project, Boolean dropUDX) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		Map<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("proj", project);
		paramMap.put("dropUDXS", dropUDX.toString());
		TranslateAndAddFileParams params = new TranslateAndAddFileParams(
				paramMap);
		Task delete = new HandleDeleteProject(session);
		// The caller's logger is handed on only when one is given; otherwise the new task keeps
		// its own.
		if (loggerOrNull != null)
			delete.setLogger(loggerOrNull);
		delete.setArgs(params);
		delete.execute();
	}

	@Override
	protected String getTaskName() {
		return "DeleteProject";
	}
}
