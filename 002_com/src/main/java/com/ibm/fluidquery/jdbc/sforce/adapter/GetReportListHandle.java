package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

import java.io.InputStream;
import java.util.ArrayList;

public class GetReportListHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	ArrayList<ReportMetadata> reports;

	GetReportListHandle(SfSession connection) {
		super(connection);
		plainGet = true;
	}

	@Override
	String getOperationName() {
		return "GET REPORT LIST";
	}

	@Override
	String buildUrl(String baseUrl) throws DriverException {
	    // baseUrl must end with '/'. The report list comes from this servlet page and is parsed by
	    // ReportMetadata.
	    return baseUrl + "servlet/servlet.ReportList";
	}

	@Override
	void parseResponse(InputStream in) throws DriverException {
	    reports = ReportMetadata.parseReportList(in, context);
	}

}
