package com.ibm.clpplus.ida;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.json.JSONException;

/**
 * A command of the analytics tasks. execute() refuses parameters that neither this task nor its
 * components allow, then runs validate, calculateAndAdditionalValidate and executeSelf, then each
 * component in turn the same way. All share one argument map, so a step can leave values for the
 * later ones.
 */
public abstract class Task {

	protected final Session session;
	protected final Collection<String> paramsAllowed = new LinkedHashSet<String>();
	protected final Collection<String> paramsForWebRequest = new LinkedHashSet<String>();
	protected IdaCliLogger log = new IdaCliLogger();
	protected UDXReturnObject result = new UDXReturnObject();

	private final List<Task> components = new ArrayList<Task>();
	private Map<String, Object> args = new HashMap<String, Object>();

	public Task(Session session) {
		this.session = session;
		setParameters();
	}

	/** Fills paramsAllowed and paramsForWebRequest. */
	protected abstract void setParameters();

	protected abstract void validate(Map<String, Object> args) throws UDXException;

	protected abstract void calculateAndAdditionalValidate(Map<String, Object> args)
			throws UDXException, JSONException;

	protected abstract void executeSelf(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException;

	protected abstract String getTaskName();

	protected void addComponent(Task component) {
		components.add(component);
	}

	public IdaCliLogger getLogger() {
		return log;
	}

	public void setLogger(IdaCliLogger logger) {
		log = logger;
	}

	public void setArgs(TranslateAndAddFileParams params) {
		args = params;
	}

	public UDXReturnObject getFutureResult() {
		return result;
	}

	public void execute() throws JSONException, NoSuchAlgorithmException,
			UDXException, IOException {
		Set<String> unknown = new TreeSet<String>(args.keySet());
		unknown.removeAll(allowedParams());
		if (!unknown.isEmpty())
			throw new UDXException(UDXException.UNKNOWN_PARAMS.intValue(),
					unknown.toArray(new String[0]));
		run(args);
	}

	private Set<String> allowedParams() {
		Set<String> allowed = new LinkedHashSet<String>(paramsAllowed);
		for (Task component : components)
			allowed.addAll(component.allowedParams());
		return allowed;
	}

	private void run(Map<String, Object> args) throws JSONException,
			NoSuchAlgorithmException, UDXException, IOException {
		log.logMessage(getTaskName(), "linebreakafter");
		validate(args);
		calculateAndAdditionalValidate(args);
		executeSelf(args);
		for (Task component : components) {
			component.setLogger(log);
			component.run(args);
		}
	}

	/** The arguments that go into the request: those named in paramsForWebRequest. */
	protected Map<String, Object> extractParamsForWebRequest(Map<String, Object> args) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		for (String name : paramsForWebRequest)
			if (args.containsKey(name))
				params.put(name, args.get(name));
		return params;
	}
}
