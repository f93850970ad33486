/*
 * Serves /form by passing the UI page that PortalServer.resolveUiPath picks for this driver and
 * caller to PageHandler; the request path plays no part.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;

/**
 * Serves the connection form of the portal (/form).
 */
public class FormHandler {
	private final BaseDriver driver;
	private final Caller caller;

	FormHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder handle(String path) throws IOException {
		// A new PageHandler is made for each request, holding only the same driver and caller.
		return new PageHandler(driver, caller).handle(PortalServer.resolveUiPath(driver, caller, null));
	}
}
