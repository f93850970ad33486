/*
 * Fetches the status of one bulk batch. buildUrl joins the session's API version, the owning job's
 * id and the batch id into an async job path. parseResponse hands the body to BatchInfo.parse, and
 * HTTP errors are built by the owning BulkJob rather than the shared error factory.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

import java.io.InputStream;

public class BulkBatchStatusHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	private final BatchInfo batch;
	BulkBatchStatusHandle(SfSession connection, BatchInfo batch) {
		super(connection);
		this.batch = batch;
		plainGet = false;
	}

	@Override
	String getOperationName() {
		return "BULK BATCH STATUS";
	}

	@Override
	String buildUrl(String baseUrl) throws DriverException {
		BulkJob job = batch.getSession();
		StringBuilder url = new StringBuilder();
		url.append( baseUrl);
		url.append("services/async/");
		url.append(connection.getApiVersion());
		url.append("/job/");
		url.append(job.getJobId());
		url.append("/batch/");
		// No trailing segment is added, so the URL names the batch itself, as in base +
		// services/async/V/job/J/batch/B.
		url.append(batch.getId());
		
		return url.toString();
	}
	@Override
	void parseResponse(InputStream in) throws DriverException {
		batch.parse(in);
	}

	@Override
	DriverException toError(int status, InputStream entity) {
		return batch.getSession().createError(status, entity);
	}

}
