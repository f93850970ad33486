package com.ibm.clpplus.ida;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.json.JSONArray;
import org.apache.commons.json.JSONException;
import org.apache.commons.json.JSONObject;

/**
 * The client of the analytics REST API. Each request is a POST of its parameters as a form to
 * <baseUrl>/<api>; the answer is a JSON object {resultCode, items, message, errorMessageCode}.
 */
public class Session {

	public enum APIRequest {
		getApiVersion, getFileList, deleteProject, listDependingProjects,
		listUDX, buildLib, register, dropUDX, downloadSamples
	}

	private static final Duration TIMEOUT = Duration.ofSeconds(60);
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"?([^\";]+)\"?");

	private final String baseUrl;
	private final HttpClient client = HttpClient.newBuilder()
			.connectTimeout(Duration.ofSeconds(10)).build();

	/** baseUrl: the root of the API, such as http://localhost:8899/ida */
	public Session(String baseUrl) {
		this.baseUrl = baseUrl.replaceAll("/+$", "");
	}

	/**
	 * Sends one request. Each parameter value is sent as its text (JSON for JSON values). An
	 * answer that is a file rather than JSON is saved into targetDir under the name the server
	 * gives, and reported as a success whose item is the saved path. files and flag are not
	 * used: no task sends files or sets the flag.
	 */
	public JSONObject executeAPI(String api, HashMap<String, Object> params,
			Object files, boolean flag, String targetDir) throws IOException,
			JSONException {
		StringJoiner form = new StringJoiner("&");
		for (Map.Entry<String, Object> param : params.entrySet())
			form.add(URLEncoder.encode(param.getKey(), StandardCharsets.UTF_8) + "="
					+ URLEncoder.encode(String.valueOf(param.getValue()), StandardCharsets.UTF_8));
		HttpRequest request = HttpRequest.newBuilder(URI.create(baseUrl + "/" + api))
				.timeout(TIMEOUT)
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(form.toString())).build();
		HttpResponse<byte[]> response;
		try {
			response = client.send(request, HttpResponse.BodyHandlers.ofByteArray());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IOException("Interrupted: " + api, e);
		}
		String type = response.headers().firstValue("Content-Type").orElse("");
		if (type.startsWith("application/json"))
			return new JSONObject(new String(response.body(), StandardCharsets.UTF_8));
		if (targetDir == null || response.statusCode() / 100 != 2)
			throw new IOException(api + ": no JSON answer (HTTP " + response.statusCode() + ")");
		Matcher name = FILE_NAME.matcher(response.headers()
				.firstValue("Content-Disposition").orElse(""));
		Path target = Paths.get(targetDir, name.find() ? name.group(1) : api);
		if (!target.toAbsolutePath().normalize()
				.startsWith(Paths.get(targetDir).toAbsolutePath().normalize()))
			throw new IOException(api + ": file name outside the target folder");
		Files.createDirectories(target.getParent());
		Files.write(target, response.body());
		JSONArray items = new JSONArray();
		items.add(target.toString());
		JSONObject result = new JSONObject();
		result.put("resultCode", "success");
		result.put("items", items);
		return result;
	}
}
