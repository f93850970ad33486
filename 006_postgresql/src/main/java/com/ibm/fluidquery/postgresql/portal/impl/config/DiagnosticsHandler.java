/*
 * Reports the Java runtime as a 200 JSON response: Java version and vendor, operating system name
 * and architecture, two memory figures and the driver's class name. The requested path does not
 * change the answer.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import org.json.JSONObject;

/**
 * The Java runtime the driver runs in (/diags).
 */
public class DiagnosticsHandler {
	private final BaseDriver driver;
	private final Caller caller;

	DiagnosticsHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder handle(String path) {
		Runtime rt = Runtime.getRuntime();
		JSONObject diags = new JSONObject();
		diags.put("java.version", System.getProperty("java.version"));
		diags.put("java.vendor", System.getProperty("java.vendor"));
		diags.put("os.name", System.getProperty("os.name"));
		diags.put("os.arch", System.getProperty("os.arch"));
		// Both memory values are in bytes as Runtime reports them at the moment of the call, so
		// freeMemory differs from one request to the next.
		diags.put("maxMemory", rt.maxMemory());
		diags.put("freeMemory", rt.freeMemory());
		diags.put("driverClass", driver.getClass().getName());
		return new ResponseBuilder().status(200).contentType(MIME.JSON).jsonBody(diags);
	}
}
