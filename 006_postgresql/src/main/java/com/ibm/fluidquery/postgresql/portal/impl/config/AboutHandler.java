/*
 * Answers /about with a 200 JSON object of three fields: the driver name, the driver's major.minor
 * version and the caller's name.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionFactory;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import org.json.JSONObject;

/**
 * Names the driver and its version (/about).
 */
public class AboutHandler {
	private final BaseDriver driver;
	private final Caller caller;

	AboutHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder aboutResponse() {
		JSONObject about = new JSONObject();
		// The name is whatever ConnectionFactory.extractName derives from the driver's toString
		// text with the marker "Driver".
		about.put("driver", ConnectionFactory.extractName(driver.toString(), "Driver"));
		// The two numbers are joined with a dot, so major 42 and minor 7 give "42.7".
		about.put("version", driver.getMajorVersion() + "." + driver.getMinorVersion());
		about.put("caller", caller.name());
		return new ResponseBuilder().status(200).contentType(MIME.JSON).jsonBody(about);
	}
}
