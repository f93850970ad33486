/*
 * Answers a request for command type metadata: it asks the driver for a JSON object and wraps it
 * in a response with status 200 and a JSON content type.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

public class CommandMetadataHandler {
	
	private final BaseDriver driver;
	private final Caller caller;

	CommandMetadataHandler( BaseDriver driver, Caller caller ) {
		this.driver = driver;
		this.caller = caller;
	}

	ResponseBuilder commandMetadataResponse() {
		JSONObject responseContent = this.driver.commandTypeMetadata();
		return new ResponseBuilder().status(200).contentType(MIME.JSON).jsonBody(responseContent);
	}

}
