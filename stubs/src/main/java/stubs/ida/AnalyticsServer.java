/*
 * Stand-in for the analytics REST server behind the shell's analytics tasks (com.ibm.clpplus.ida).
 * Projects (their files, the projects they depend on and their built libraries), UDXs, samples
 * and the API version are held in memory, loaded from a JSON file, and changed by the calls.
 * Each call is a POST of a form to /ida/<api>; the answer is {resultCode, items, message,
 * errorMessageCode}, or for downloadSamples the samples as a zip file.
 */
package stubs.ida;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsServer {

	static final int NOT_FOUND = 100, CONFLICT = 101, BAD_REQUEST = 102;

	/** A failed call: its message and errorMessageCode, and the items done before it failed. */
	static class Failure extends Exception {
		private static final long serialVersionUID = 1L;
		final int code;
		final List<String> items;

		Failure(int code, String message, List<String> items) {
			super(message);
			this.code = code;
			this.items = items;
		}

		Failure(int code, String message) {
			this(code, message, new ArrayList<String>());
		}
	}

	static class Project {
		final Map<String, String> files = new LinkedHashMap<String, String>();
		final Set<String> dependsOn = new LinkedHashSet<String>();
		final Set<String> libs = new LinkedHashSet<String>();
	}

	private final String apiVersion;
	private final Map<String, Project> projects = new LinkedHashMap<String, Project>();
	/** UDX name to its project and library. */
	private final Map<String, String[]> udxs = new LinkedHashMap<String, String[]>();
	private final Map<String, String> samples = new LinkedHashMap<String, String>();
	private HttpServer http;

	/** state: {apiVersion, projects: {name: {files: {path: text}, dependsOn, libs}}, udxs: {name: {proj, lib}}, samples: {path: text}} */
	public AnalyticsServer(String state) {
		JSONObject json = new JSONObject(state);
		apiVersion = json.getString("apiVersion");
		JSONObject projs = json.getJSONObject("projects");
		for (String name : projs.keySet()) {
			JSONObject p = projs.getJSONObject(name);
			Project project = new Project();
			JSONObject files = p.optJSONObject("files", new JSONObject());
			for (String path : files.keySet())
				project.files.put(path, files.getString(path));
			for (Object dep : p.optJSONArray("dependsOn", new JSONArray()))
				project.dependsOn.add(dep.toString());
			for (Object lib : p.optJSONArray("libs", new JSONArray()))
				project.libs.add(lib.toString());
			projects.put(name, project);
		}
		JSONObject u = json.optJSONObject("udxs", new JSONObject());
		for (String name : u.keySet())
			udxs.put(name, new String[] { u.getJSONObject(name).getString("proj"),
					u.getJSONObject(name).getString("lib") });
		JSONObject s = json.optJSONObject("samples", new JSONObject());
		for (String path : s.keySet())
			samples.put(path, s.getString(path));
	}

	/** Serves on localhost at port (0: any free port); gives the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/ida/", this::handle);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** Arguments: [port (8899)] [state file (the sample state in stubs/ida/analytics-state.json)] */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8899;
		String state = args.length > 1 ? Files.readString(Paths.get(args[1])) : sampleState();
		new AnalyticsServer(state).start(port);
		System.out.println("Analytics REST stand-in at http://localhost:" + port + "/ida");
	}

	public static String sampleState() throws IOException {
		try (InputStream in = AnalyticsServer.class.getResourceAsStream("analytics-state.json")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String api = exchange.getRequestURI().getPath().substring("/ida/".length());
		Map<String, String> params = new LinkedHashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		JSONObject answer = new JSONObject();
		try {
			synchronized (this) {
				if (api.equals("downloadSamples")) {
					if (!params.getOrDefault("format", "zip").equalsIgnoreCase("zip"))
						throw new Failure(BAD_REQUEST, "Samples come as zip only.");
					exchange.getResponseHeaders().add("Content-Type", "application/zip");
					exchange.getResponseHeaders().add("Content-Disposition",
							"attachment; filename=\"samples.zip\"");
					send(exchange, downloadSamples());
					return;
				}
				answer.put("items", call(api, params));
			}
			answer.put("resultCode", "success");
		} catch (Failure f) {
			answer.put("resultCode", "error").put("message", f.getMessage())
					.put("errorMessageCode", f.code).put("items", f.items);
		}
		exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
		send(exchange, answer.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange exchange, byte[] out) throws IOException {
		exchange.sendResponseHeaders(200, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	private List<Object> call(String api, Map<String, String> params) throws Failure {
		switch (api) {
		case "getApiVersion":
			return Arrays.asList(apiVersion);
		case "getFileList":
			return fileList(project(params), params);
		case "listDependingProjects":
			project(params);
			List<Object> deps = new ArrayList<Object>();
			for (Map.Entry<String, Project> p : projects.entrySet())
				if (p.getValue().dependsOn.contains(params.get("proj")))
					deps.add(p.getKey());
			return deps;
		case "listUDX":
			project(params);
			return new ArrayList<Object>(udxsOf(params.get("proj")));
		case "deleteProject":
			return deleteProject(params);
		case "buildLib":
			Project project = project(params);
			if (project.files.isEmpty())
				throw new Failure(BAD_REQUEST, "The project " + params.get("proj") + " has no sources.");
			String lib = "lib" + params.get("proj");
			project.libs.add(lib);
			return Arrays.asList(lib);
		case "register":
			return register(params);
		case "dropUDX":
			return dropUDX(params);
		default:
			throw new Failure(BAD_REQUEST, "Unknown request " + api + ".");
		}
	}

	private Project project(Map<String, String> params) throws Failure {
		Project project = projects.get(params.get("proj"));
		if (project == null)
			throw new Failure(NOT_FOUND, "The project " + params.get("proj") + " does not exist.");
		return project;
	}

	private List<String> udxsOf(String project) {
		List<String> names = new ArrayList<String>();
		for (Map.Entry<String, String[]> udx : udxs.entrySet())
			if (udx.getValue()[0].equals(project))
				names.add(udx.getKey());
		return names;
	}

	private static boolean yes(String value) {
		return value != null && Arrays.asList("yes", "y", "true", "1").contains(value.toLowerCase());
	}

	/**
	 * files: comma separated paths to list (default the whole project); a folder gives its
	 * entries, all below it with recurse. type keeps the files of that extension, dirOnly the
	 * folders. Folders end with "/".
	 */
	private List<Object> fileList(Project project, Map<String, String> params) {
		Set<String> entries = new TreeSet<String>(project.files.keySet());
		for (String path : project.files.keySet())
			for (int slash = path.indexOf('/'); slash >= 0; slash = path.indexOf('/', slash + 1))
				entries.add(path.substring(0, slash + 1));
		List<Object> items = new ArrayList<Object>();
		for (String entry : entries) {
			boolean dir = entry.endsWith("/"), wanted = false;
			for (String root : params.getOrDefault("files", "").split(","))
				wanted |= listed(entry, root.trim(), yes(params.get("recurse")));
			if (yes(params.get("dirOnly")) && !dir || params.containsKey("type")
					&& (dir || !entry.endsWith("." + params.get("type"))))
				wanted = false;
			if (wanted)
				items.add(new JSONObject().put("fname", entry).put("dir", dir));
		}
		return items;
	}

	private static boolean listed(String entry, String root, boolean recurse) {
		if (entry.equals(root) && !root.endsWith("/"))
			return true;
		String base = root.isEmpty() || root.endsWith("/") ? root : root + "/";
		if (!entry.startsWith(base) || entry.equals(base))
			return false;
		String rest = entry.substring(base.length(), entry.length() - (entry.endsWith("/") ? 1 : 0));
		return recurse || rest.indexOf('/') < 0;
	}

	private List<Object> deleteProject(Map<String, String> params) throws Failure {
		project(params);
		String name = params.get("proj");
		List<String> own = udxsOf(name);
		if (!own.isEmpty() && !yes(params.get("dropUDXS")))
			throw new Failure(CONFLICT, "The project " + name + " has UDXs: " + String.join(", ", own) + ".");
		udxs.keySet().removeAll(own);
		projects.remove(name);
		return Arrays.asList(name);
	}

	private List<Object> register(Map<String, String> params) throws Failure {
		Project project = project(params);
		String name = params.get("name"), lib = params.get("lib");
		if (!project.libs.contains(lib))
			throw new Failure(NOT_FOUND, "The library " + lib + " is not built.");
		if (udxs.containsKey(name))
			throw new Failure(CONFLICT, "The UDX " + name + " exists.");
		udxs.put(name, new String[] { params.get("proj"), lib });
		return Arrays.asList(name);
	}

	/** name: {"name": [UDX names]}. Those that exist are dropped even when others are missing. */
	private List<Object> dropUDX(Map<String, String> params) throws Failure {
		List<String> dropped = new ArrayList<String>(), missing = new ArrayList<String>();
		for (Object name : new JSONObject(params.getOrDefault("name", "{}")).optJSONArray("name", new JSONArray()))
			(udxs.remove(name.toString()) != null ? dropped : missing).add(name.toString());
		if (!missing.isEmpty())
			throw new Failure(NOT_FOUND, "These UDXs do not exist: " + String.join(", ", missing) + ".", dropped);
		return new ArrayList<Object>(dropped);
	}

	private byte[] downloadSamples() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (Map.Entry<String, String> sample : samples.entrySet()) {
				zip.putNextEntry(new ZipEntry(sample.getKey()));
				zip.write(sample.getValue().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}
}
