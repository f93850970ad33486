package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

/**
 * Base for one HTTP exchange: subclasses supply the URL, the operation name and the response
 * parsing.
 */
abstract class AbstractSfHandle {
	static String footprint = "$Revision$";
	
	protected final SfSession connection;
	protected final SForceErrorFactory context;
	protected boolean plainGet;
	protected ResponseFormat responseFormat;

	/**
	 * Create a new request context.
	 * @param connection the overall connectivity context
	 */
	AbstractSfHandle(SfSession connection) {
		this.connection = connection;
		// The session's error factory must be an SForceErrorFactory, or this cast fails.
		this.context = (SForceErrorFactory)connection.getErrorFactory();
	}

	/**
	 * Determine the appropriate URL to use.
	 * @param baseUrl Storepoint-specific part of the URL.
	 * @return A URL that can be passed to the constructor of an HttpGet or HttpPost.
	 * @throws DriverException if the URL cannot be built
	 */
	abstract String buildUrl(String baseUrl) throws DriverException;
	
	boolean isPlainGet() {
		return plainGet;
	}
	
	/**
	 * Name of this request, for log entries.
	 * @return the request name.
	 */
	abstract String getOperationName();

	/**
	 * Takes a response stream and processes it appropriately.
	 * @param in stream from web request, ready to be read.
	 * @throws DriverException if the response cannot be processed.
	 */
	abstract void parseResponse(InputStream in) throws DriverException;

	/**
	 * Constructs the appropriate error object for an HTTP response.
	 * @param status HTTP status response code.
	 * @param entity Response body; closed here if not null.
	 * @return Error describing the status code.
	 */
	DriverException toError(int status, InputStream entity) {
		if (entity != null) {
			try {
				// Close failures are ignored so that the status error is still returned.
				entity.close();
			} catch(IOException ignored) {
			}
		}
		return context.httpRequestError(status);
	}

	/**
	 * CSV response handling common to both sync and async fetches.
	 * @param in HTTP response body.
	 * @return A parsed stream.
	 * @throws DriverException if the response is not a CSV report or cannot be read
	 */
	RowTable parseCsv(InputStream in) throws DriverException {
		BufferedReader jin = null;
		BatchStream parser;
		parser = new BatchStream(context);
		RowTable result;
		try {
			//	Read the stream and find out if it's probably a CSV
			//	report. It will start with a quote.
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			jin = new BufferedReader(reader);
			// This read consumes the opening quote, so the parser starts at the character after
			// it. An empty body returns -1 and takes the error path.
			int ch = jin.read();
			if( ch != '"' ) {
				/*	Any text that includes the login URL means
				 * 	the session has expired.
				 */
				String line = jin.readLine();
				// Scans the rest of the body. A line containing the login URL gives error 9512;
				// otherwise error 9055 follows.
				while (line != null) {
					if (line.indexOf("https://login.salesforce.com") != -1) {
						throw context.error(9512);
					}
					line = jin.readLine();
				}

				context.logger.entry().message("Report did not return a CSV response")
					.with("First character", (char)ch)
					.log(Level.CONFIG, "SfHandleGet.processResponseAsCsvReport");
				throw context.error(9055);
			}

			result = parser.parse(jin);
			jin.close();
			// Nulled after a normal close so the finally block does not close the reader a second
			// time.
			jin = null;
		} catch(IOException ex) {
			throw ErrorFactory.wrap(ex);
		} finally {
			if( jin != null ) {
				try {
					jin.close();
				} catch(IOException ignored) {
				}
			}
		}
		return result;
	}

}
