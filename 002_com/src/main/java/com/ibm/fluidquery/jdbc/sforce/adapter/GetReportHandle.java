/*
 * Exports a report as CSV. The URL is the report's analytics URL or report URL with the export
 * parameters appended, and the body goes through the shared parseCsv check and parse, leaving the
 * rows in result.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

import java.io.InputStream;

public class GetReportHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	private final ReportMetadata report;
	RowTable result;

	GetReportHandle(SfSession connection, ReportMetadata targetReport) {
		super(connection);
		plainGet = true;
		this.report = targetReport;
	}

	@Override
	String getOperationName() {
		return "GET REPORT";
	}

	@Override
	String buildUrl(String baseUrl) throws DriverException {
		StringBuilder url = new StringBuilder();
		url.append(baseUrl);

		String analyticsUrl = report.getAnalyticsUrl();
		// The report URL is followed by '&', as if it already has a query string, while the
		// analytics URL gets '?' to start one, for example base + A +
		// "?export=1&enc=UTF-8&xf=csv".
		if (analyticsUrl == null) {
			url.append(report.getReportUrl());
			url.append('&');
		} else {
			url.append(analyticsUrl);
			url.append('?');
		}
		url.append("export=1&enc=UTF-8&xf=csv");

		return url.toString();
	}

	@Override
	void parseResponse(InputStream in) throws DriverException {
		result = parseCsv(in);
	}


}
