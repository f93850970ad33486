package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Request to execute a report and retrieve the results.
 *
 */
public class ReportRequest extends AbstractRequestHandle {

    /**
     * Revision ID string.
     */
    static String footprint = "$"+"Revision$";

    /**
     * Description of the report that this is a request to run.
     */
    private final ReportMetadata reportInfo;

    /**
     * Report parameter descriptors.
     */
    private final ProcedureParameter[] parameters;

    /**
     * Parameter values to be supplied at run time.
     */
    private final Object[] values;

    /**
     * The resolved connection that owns this request.
     */
    private final SfSession connection;

    /**
     * The parsed report data.
     */
    RowTable result;

    /**
     * Constructor.
     *
     * @param connection The connection to service the request.
     * @param reportInfo The report info spec object.
     * @param parameters The report run-time parameters.
     * @param values The parameter values used at run time.
     */
    ReportRequest(SfSession connection, ReportMetadata reportInfo,
            ProcedureParameter[] parameters, Object[] values) {
        // The session is kept in a field here as well, for the ReadContext used in building the
        // URL.
        super(connection);
        this.plainGet = true;
        this.reportInfo = reportInfo;
        this.parameters = parameters;
        this.values = values;
        this.connection = connection;
    }

    /**
     * Provide a distinct label suitable for use in this type of request.
     *
     * @return The string "POST REPORT".
     */
    @Override
    String getOperationName() {
        return "POST REPORT";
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
        // The report id is preferred over the name. Error 9539 is raised only when both are null.
        StringBuilder urlBuf = new StringBuilder();
        urlBuf.append(baseUrl);
        String id = reportInfo.getId();
        if (id == null) {
            String name = reportInfo.getName();
            if (name == null) {
                throw context.error(9539);
            }
            urlBuf.append(name);
        } else {
            urlBuf.append(id);
        }
        // The fixed export query comes first, so each report parameter can be appended with a
        // leading "&".
        urlBuf.append('?');
        urlBuf.append("export=1&enc=UTF-8&xf=csv");
        // values is indexed in step with parameters, so it must be at least as long. Each entry in
        // parameters must be a ReportParameter.
        if (parameters != null && parameters.length>0) {
            ReadContext rc = new ReadContext(connection);
            for (int ix=0; ix<parameters.length; ix++) {
                Object value = values[ix];
                // A null value is skipped, so that parameter does not appear in the URL at all.
                if (value == null) {
                    // parameters without a value are left out
                    continue;
                }
                ReportParameter p = (ReportParameter) parameters[ix];
                urlBuf.append('&');
                urlBuf.append(p.getKey());
                urlBuf.append('=');
                // A parameter with options needs a String value that matches one of them. An
                // unmatched value raises a parameter error naming the parameter and the given
                // string.
                if (p.getOptionCount() > 0) {
                    // resolve the given string against the parameter's options
                    String strval = (String)value;
                    String val = p.resolveOption(strval);
                    if (val == null) {
                        throw context.paramError(p.getName(), strval);
                    }
                    urlBuf.append(p.converter.toReportParameterText(val,null,rc));
                } else {
                    urlBuf.append(p.converter.toReportParameterText(value,null,rc));
                }
            }
        }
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
        // The response is parsed as CSV, which matches xf=csv in the URL.
        this.result = parseCsv(inStream);
    }

    /**
     * Set the request headers and payload prior to sending.
     *
     * @param request The request to prepare according to the requirements
     * of the GET report command.
     * @throws ConversionException shall be thrown against error occurred while
     * preparing the request
     */
    @Override
    void prepareRequest(HttpRequestBase request)
            throws ConversionException {
        // The form body always has "format"="t", followed by the parameters from
        // getParameters(true). ParameterInfoRequest passes false.
        List<NameValuePair> parms
                = new ArrayList<NameValuePair>();
        parms.add(new BasicNameValuePair("format", "t"));
        ReportParameter[] reportParams = reportInfo.getParameters(true);
        if (reportParams!=null) {
            for (ReportParameter param : reportParams) {
                parms.add(new BasicNameValuePair(param.getKey(),
                        param.getValue()));
            }
        }

        // The UTF-8 encoding failure is wrapped generically here, while ParameterInfoRequest
        // reports it as an I/O error.
        try {
            ((HttpPost) request).setEntity(
                    new UrlEncodedFormEntity(parms, "utf-8"));
        } catch (UnsupportedEncodingException ex) {
            throw ErrorFactory.wrap(ex);
        }
    }
}
