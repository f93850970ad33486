package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.logging.Level;

public class BulkBatchResultHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	private final BatchInfo batch;
	RowTable result;
	
	BulkBatchResultHandle(SfSession connection,
						  BatchInfo batch) {
		super(connection);
		this.batch = batch;
		plainGet = false;
	}

	@Override
	String getOperationName() {
		return "BULK BATCH RESULT";
	}
	/**
	 * Builds the URL of the result of this batch.
	 * @param baseUrl base URL of the service
	 * @return the batch result URL
	 */
	@Override
	String buildUrl(String baseUrl) throws DriverException {
		BulkJob j = batch.getSession();

		StringBuilder url = new StringBuilder();
		// baseUrl must end with '/'. Example: with version V, job J and batch B the URL is baseUrl
		// + services/async/V/job/J/batch/B/result.
		url.append(baseUrl);
		url.append("services/async/");
		url.append(connection.getApiVersion());

		url.append("/job/");
		url.append(j.getJobId());
		url.append("/batch/");
		url.append(batch.getId());
		url.append("/result");
		return url.toString();

	}

	/**
	 * Process an async batch job result that came back as CSV.
	 * @param in HTTP response body.
	 */
	@Override
	void parseResponse(InputStream in) throws DriverException {
		
		BufferedReader jin = null;
		BatchStream batchResult = new BatchStream(context);
		try {
			//	Read the stream and find out if it's probably a CSV
			//	report. It will start with a quote.
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			jin = new BufferedReader(reader);
			// Same CSV check as parseCsv but without the login-page scan: any first character
			// other than a quote gives error 9055.
			int ch = jin.read();
			if( ch != '"' ) {
				context.logger.entry().message("Batch results did not return a CSV response")
					.with("First character", (char)ch)
					.log(Level.CONFIG, "SfHandleGetBulkBatchResult.processResponse");
				throw context.error(9055);
			}

			result = batchResult.parse(jin);
			jin.close();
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
	}


	@Override
	DriverException toError(int status, InputStream entity) {
		// Errors come from the owning bulk job rather than the shared error factory, and the
		// response body is passed to it.
		return batch.getSession().createError(status, entity);

	}


	
}
