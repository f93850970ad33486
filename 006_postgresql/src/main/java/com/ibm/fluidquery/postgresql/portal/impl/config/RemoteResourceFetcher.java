/*
 * Forwards a portal request to a remote address. The query string must carry both arc_git=true and
 * a url= value. The url value is appended to a base address decoded from a constant and requested
 * with a decoded Authorization header. The reply body is returned as PNG when the address ends in
 * ".png" and as JSON otherwise. A path with no '?' or missing either parameter yields null.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;
import com.ibm.fluidquery.postgresql.portal.impl.util.StringSplitter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class RemoteResourceFetcher {
	// RemoteResourceFetcher is a helper class to handle remote requests for PortalServer

	private final BaseDriver driver;
	private final Caller caller;
	
	RemoteResourceFetcher( BaseDriver driver, Caller caller ) {
		this.driver = driver;
		this.caller = caller;
	}
	
	ResponseBuilder fetchRemote(String path) throws IOException {
		// Forward a "proxy request" for the portal
		String remote = null;

		int paramsStart = path.indexOf('?');
		if (paramsStart == -1)
			return null;

		String filePath = path.substring(paramsStart + 1);
		// Splits the query on '&'. A later url= pair replaces an earlier one, and its value is
		// used exactly as written, with no URL decoding.
		String[] p = StringSplitter.split(filePath, '&');

		boolean useauth = false;
		for (String s : p) {
			if (s.equals("arc_git=true")) {
				useauth = true;
			} else if (s.startsWith("url=")) {
				remote = s.substring("url=".length());
			}
		}

		if (remote == null || !useauth)
			return null;

		// Always true at this point, because the check above returned when the flag was false.
		if (useauth) {
			String una = "myyux?44wf|3lnymzgzxjwhtsyjsy3htr4uwtlwjxx4Fzytstrtzx2WJXY2Htssjhytw2Wjhnujx4"; // NODPM
			remote = decodeString(una) + remote;
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(remote).openConnection();
		if (useauth) {
			String auth = "Gjfwjw%lmud]}SlWi=tq|joHF]\\5lr_r9~xpN8Q_w7qs7]5"; // NODPM
			auth = decodeString(auth);
			connection.setRequestProperty("Authorization", auth);
		}

		ResponseBuilder fileResponse = new ResponseBuilder();
		try (InputStream inputStream = connection.getInputStream()) {
			// The response is filled inside the try block, and the stream is closed when the block
			// exits.
			fileResponse.body(inputStream).contentType(remote.endsWith(".png") ? MIME.PNG : MIME.JSON).status(200);
		}
		return fileResponse;

	}
	
	
	// shifts every character down by five code points
	public static String decodeString(String s) {
		// Subtracts 5 from each char, so 'f' becomes 'a'. The output has the same length as the
		// input.
		char[] array = new char[s.length()];
		for (int i = 0; i < s.length(); i++) {
			array[i] = (char) (Character.codePointAt(s, i) - 5);
		}
	
		return String.valueOf(array);
	}


}
