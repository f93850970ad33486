package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.ccil.cowan.tagsoup.jaxp.SAXFactoryImpl;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

/**
 * This request retrieves the meta data describing the parameters
 * that are to be applied to a report before running it.
 *
 */
public class ParameterInfoRequest extends AbstractRequestHandle {

    /**
     * Revision ID string.
     */
    static String footprint = "$"+"Revision$";

    /**
     * The input report info object. It is converted by this call
     * by adding the input and output parameters to it.
     */
    private final ReportMetadata reportInfo;

    /**
     * Construct a new parameter info request.
     *
     * @param connection The connection to service the request.
     * @param reportInfo The report info object.
     */
    ParameterInfoRequest(SfSession connection, ReportMetadata reportInfo) {
        // plainGet is true, as in ReportRequest.
        super(connection);
        this.reportInfo = reportInfo;
        plainGet = true;
    }

    /**
     * Provide a distinct label suitable for use in this type of request.
     *
     * @return The string "GET PARAMETER INFO2".
     */
    @Override
    String getOperationName() {
        return "GET PARAMETER INFO2";
    }

    /**
     * Construct and return the URL to which the request is sent.
     *
     * @param baseUrl The base URL of the services endpoint for this salesforce
     * organization.
     * @return The full URL for the request as a string.
     */
    @Override
    String buildUrl(String baseUrl)
            throws ConversionException {
        // The report's page is addressed by its id, as in ReportRequest (the name is the
        // procedure's). Error 9539 is raised only when both are null.
        StringBuilder urlBuf = new StringBuilder();
        urlBuf.append(baseUrl);
        String name = reportInfo.getId() != null ? reportInfo.getId() : reportInfo.getName();
        if (name == null) {
            throw context.error(9539);
        }
        urlBuf.append(name);
        return urlBuf.toString();
    }

    /**
     * shall parse responses to the perticular request type
     *
     * @param inStream The input stream of the response.
     */
    @Override
    void parseResponse(InputStream inStream)
            throws ConversionException {
        // parse parameter info from the inStream and add the corresponding result to the ReportMetadata
        ReportParameter[] inputParams = null, outputParams = null;
        ParameterInfoHandler piHandler
                = new ParameterInfoHandler();
        // The TagSoup SAX factory lets the response be parsed even when it is HTML that is not
        // well-formed XML.
        SAXParserFactory factory = new SAXFactoryImpl();
        try {
            SAXParser parser = factory.newSAXParser();
            parser.parse(inStream, piHandler);
            // Both setters run only after parsing completes. If the parse throws, reportInfo keeps
            // its earlier input and output parameters.
            inputParams = piHandler.getInputParams();
            this.reportInfo.setInputParams(inputParams);
            outputParams = piHandler.getOutputParams();
            this.reportInfo.setOutputParams(outputParams);

        } catch (SAXException ex) {
            // SAX errors map to 10009, parser configuration errors to 10010, and stream failures
            // to an I/O error.
            throw context.exceptionError(ex, SForceErrorFactory.ERR_SAX);
        } catch (ParserConfigurationException ex) {
            throw context.exceptionError(ex, SForceErrorFactory.ERR_PARSER_CONFIG);
        } catch (IOException ex) {
            throw context.ioError(ex);
        }

    }

    /**
     * Set the request headers and payload prior to sending.
     *
     * @param request The request for this report.
     * @throws ConversionException shall be thrown against error occurred while
     * preparing the request
     */
    @Override
    void prepareRequest(HttpRequestBase request)
            throws ConversionException {
        List<NameValuePair> parms
                = new ArrayList<NameValuePair>();
        parms.add(new BasicNameValuePair("format", "t"));
        // This passes false to getParameters, where ReportRequest passes true.
        ReportParameter[] reportParams = reportInfo.getParameters(false);
        if (reportParams!=null) {
            for (ReportParameter param : reportParams) {
                parms.add(new BasicNameValuePair(param.getKey(),
                        param.getValue()));
            }
        }
        try {
            ((HttpPost) request).setEntity(new UrlEncodedFormEntity(parms, "utf-8"));
        } catch (UnsupportedEncodingException ex) {
            throw context.ioError(ex);
        }
    }
}
