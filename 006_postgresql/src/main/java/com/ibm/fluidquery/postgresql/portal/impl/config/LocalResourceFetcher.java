package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;

public class LocalResourceFetcher {
	// LocalResourceFetcher is a helper class to handle local requests for PortalServer

	private final BaseDriver driver;
	private final Caller caller;
	
	LocalResourceFetcher( BaseDriver driver, Caller caller ) {
		this.driver = driver;
		this.caller = caller;
	}
	
	public ResponseBuilder fetchLocal(String path) throws IOException {
		// retrieve a local resource to serve to the client
		for (String resourcePath : driver.getUIResources()) {
			if (resourcePath.endsWith(".gz"))
				resourcePath = resourcePath.substring(0, resourcePath.length()-3);
			if (path.endsWith(resourcePath)) {
				return new ResponseBuilder().contentType(MIME.fromFile(resourcePath)).resource(driver, resourcePath).status(200);
			}
		}
		return null;
	}
	
	
}
