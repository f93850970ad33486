/*
 * Collects a status, content type, extra headers and body through chained setters that each return
 * the same builder. writeTo then sends an HTTP/1.1 response with the head in ISO-8859-1 followed
 * by the body bytes. Bodies come from UTF-8 text, streams, raw bytes, JSON or class-path files
 * under UI_FOLDER. A later call overwrites an earlier one, so a missing resource replaces the
 * status and body with a 404 text answer.
 */
package com.ibm.fluidquery.postgresql.portal.impl.util;

import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.portal.api.ResponseAPI;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * An HTTP response of the portal, built by chained calls and written to the client socket.
 */
public class ResponseBuilder implements ResponseAPI {
	/** Where the portal's pages and images are on the class path. */
	public static final String UI_FOLDER = "/com/ibm/fluidquery/postgresql/portal/ui/";

	/**
	 * With these defaults, a bare builder writes a 200 with Content-Length 0 and no Content-Type.
	 */
	private int status = 200;
	private MIME contentType;
	/**
	 * Insertion order is kept on the wire; setting the same name again replaces its value.
	 */
	private final Map<String, String> headers = new LinkedHashMap<>();
	private byte[] body = new byte[0];

	public ResponseBuilder status(int status) {
		this.status = status;
		return this;
	}

	public ResponseBuilder contentType(MIME type) {
		this.contentType = type;
		return this;
	}

	public ResponseBuilder header(String name, String value) {
		headers.put(name, value);
		return this;
	}

	public ResponseBuilder body(String text) {
		body = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
		return this;
	}

	public ResponseBuilder body(InputStream in) throws IOException {
		body = readAll(in);
		return this;
	}

	public ResponseBuilder rawBody(byte[] bytes) {
		body = bytes;
		return this;
	}

	public ResponseBuilder jsonBody(JSONObject json) {
		return body(json.toString());
	}

	/** A page of the portal's UI as an HTML response. */
	public ResponseBuilder htmlFile(BaseDriver driver, String name) throws IOException {
		return contentType(MIME.HTML).resource(driver, name);
	}

	/** A file of the portal's UI as the body; 404 when there is none. */
	public ResponseBuilder resource(BaseDriver driver, String path) throws IOException {
		// A leading slash is removed, so "/jdbc.html" and "jdbc.html" resolve to the same file.
		String name = path.startsWith("/") ? path.substring(1) : path;
		// The file is looked up through the driver's class, and the stream is closed once the body
		// is read.
		try (InputStream in = driver.getClass().getResourceAsStream(UI_FOLDER + name)) {
			if (in == null)
				return status(404).contentType(MIME.TEXT).body("Not found: " + name);
			return body(in);
		}
	}

	private static String reason(int status) {
		switch (status) {
		case 200:
			return "OK";
		case 400:
			return "Bad Request";
		case 404:
			return "Not Found";
		case 501:
			return "Not Implemented";
		default:
			// Codes without their own case give "Server Error" from 500 up and "Status" below
			// that, e.g. 403 writes "HTTP/1.1 403 Status".
			return status >= 500 ? "Server Error" : "Status";
		}
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		StringBuilder head = new StringBuilder();
		head.append("HTTP/1.1 ").append(status).append(' ').append(reason(status)).append("\r\n");
		if (contentType != null)
			head.append("Content-Type: ").append(contentType.getType()).append("\r\n");
		// Content-Length counts the body's bytes, not its chars; every response also tells the
		// client to close the connection.
		head.append("Content-Length: ").append(body.length).append("\r\n");
		for (Map.Entry<String, String> h : headers.entrySet())
			head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
		head.append("Connection: close\r\n\r\n");
		out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
