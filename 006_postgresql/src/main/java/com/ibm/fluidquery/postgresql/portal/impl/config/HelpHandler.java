package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;

/**
 * Serves the help pages of the portal (/help/&lt;file&gt;).
 */
public class HelpHandler {
	private final BaseDriver driver;
	private final Caller caller;

	HelpHandler(BaseDriver driver, Caller caller) {
		this.driver = driver;
		this.caller = caller;
	}

	public ResponseBuilder handle(String path) throws IOException {
		// The query string is cut first, then the "/help/" prefix, so "/help/intro.html?x=1" gives
		// "intro.html"; the path must begin with that prefix.
		String file = path.split("\\?")[0].substring("/help/".length());
		// Empty names and any name containing ".." get 404 before any resource lookup.
		if (file.isEmpty() || file.contains(".."))
			return new ResponseBuilder().status(404);
		return new ResponseBuilder().status(200).contentType(MIME.fromFile(file)).resource(driver, "help/" + file);
	}
}
