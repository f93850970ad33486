/*
 * Reads a report's parameter page and stores what it finds on the ReportMetadata it was given. The
 * URL is the base plus the report's analytics URL, or its report URL when there is none. The body
 * is parsed with a TagSoup SAX parser into a ReportParameterParser, whose required parameters,
 * optional parameters and safety token are then set on that same ReportMetadata.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.ccil.cowan.tagsoup.jaxp.SAXFactoryImpl;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class GetParameterInfoHandle extends AbstractSfHandle {
	static String footprint = "$Revision$";
	
	private final ReportMetadata report;
	
	GetParameterInfoHandle(SfSession connection, ReportMetadata targetReport) {
		super(connection);
		report = targetReport;
		plainGet = true;
	}

	@Override
	String getOperationName() {
		return "GET PARAMETER INFO";
	}

	@Override
	String buildUrl(String baseUrl) throws DriverException {
		StringBuilder url = new StringBuilder();
		url.append(baseUrl);

        // A non-null analytics URL is used in preference to the report URL.
        String service = report.getAnalyticsUrl();
        if (service == null) {
            url.append(report.getReportUrl());
        } else {
            url.append(service);
        }

		return url.toString();
	}
	@Override
	void parseResponse(InputStream in) throws DriverException {
		ReportParameterParser handler = new ReportParameterParser();

		// TagSoup's factory builds a parser that accepts HTML that is not well-formed XML, so an
		// ordinary web page can be read as SAX events.
		SAXParserFactory spf = new SAXFactoryImpl();
		try {
			SAXParser parser = spf.newSAXParser();
		    parser.parse(in, handler);

		    // At this point the handler holds the report's parameter info
		    ReportParameter [] required = handler.getRequiredParameters();
		    // The parse is complete here, so the handler holds everything gathered from the page.
		    report.setRequiredParameters(required);

		    ReportParameter[] optional = handler.getOptionalParameters();
		    report.setOptionalParameters(optional);

		    String safetyToken = handler.getSafetyToken();
		    report.setSafetyToken(safetyToken);
		}
		catch ( SAXException saxEx) { 
		  // SAX and parser-configuration failures map to separate driver error codes, while I/O
		  // failures are wrapped by ErrorFactory.
		  throw context.exceptionError(saxEx, SForceErrorFactory.ERR_SAX); 
		} 
		catch (ParserConfigurationException pce) {
			throw context.exceptionError(pce, SForceErrorFactory.ERR_PARSER_CONFIG); 
		}
		catch(IOException ioe) {
			throw ErrorFactory.wrap(ioe);
		}
	}

}
