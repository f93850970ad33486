package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.externals.org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.HttpResponse;

public class CommandMetadataHandler {
	
	private final BaseDriver driver;
	private final Caller caller;

	CommandMetadataHandler( BaseDriver driver, Caller caller ) {
		this.driver = driver;
		this.caller = caller;
	}

	HttpResponse commandMetadataResponse() {
		JSONObject responseContent = this.driver.commandTypeMetadata();
		return new HttpResponse().status(200).contentType(MIME.JSON).json(responseContent);
	}

}
