/*
 * Serves a portal UI page as HTML, using the last segment of the request path as the file name.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;

/**
 * Serves the portal's pages (jdbc.html, odbc.html and the files they name).
 */
public class PageHandler {
	private final BaseDriver driver;
	private final Caller caller;

	PageHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder handle(String path) throws IOException {
		String page = path.split("\\?")[0];
		// After the query string is cut, everything up to the last slash goes, so
		// "/ui/jdbc.html?a=b" gives "jdbc.html".
		page = page.substring(page.lastIndexOf('/') + 1);
		// A segment that is empty or has no dot, such as "/" or "/start", falls back to the page
		// resolveUiPath picks.
		if (page.isEmpty() || !page.contains("."))
			page = PortalServer.resolveUiPath(driver, caller, null);
		return new ResponseBuilder().status(200).htmlFile(driver, page);
	}
}
