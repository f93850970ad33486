/*
 * Echoes the given JSON object of connection attributes unchanged as the body of a 200 JSON
 * response for /options.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import org.json.JSONObject;

/**
 * The session's connection attributes (PortalServer.setSession) for the page (/options).
 */
public class OptionsHandler {
	private final BaseDriver driver;
	private final Caller caller;

	OptionsHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder handleOptions(JSONObject parameters) {
		// Null parameters cannot be sent: jsonBody calls toString on the object it is given.
		return new ResponseBuilder().status(200).contentType(MIME.JSON).jsonBody(parameters);
	}
}
