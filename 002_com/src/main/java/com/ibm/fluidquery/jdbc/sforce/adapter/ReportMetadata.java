/*
 * Holds one report that is offered as a procedure, and builds the report list from the report list
 * page. parseReportList creates one ReportMetadata for each report link, with only its id and name
 * set; the parameter and column setters are filled later. setRequiredParameters sets
 * parametersLoaded, and getParameters() uses that flag to fall back to the array given to
 * setInputParams. The parameter arrays start empty, so hasParameters and getParameters(boolean)
 * work before any loading.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;

import org.ccil.cowan.tagsoup.jaxp.SAXFactoryImpl;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter;

/**
 * A report of the organization offered as a procedure: its id, name and description, the URL of
 * its analytics resource, its parameters (read from the report's page) and result columns.
 */
class ReportMetadata extends Procedure
{
    /** The key prefix of report ids. */
    static final String REPORT_PREFIX = "00O";

    private String reportId;

    /**
     * Stored as given, possibly with a query string; getUrl removes it.
     */
    private String url;

    private String analyticsUrl;

    private String description;

    private String safetyToken;

    private ReportParameter[] requiredParameters = new ReportParameter[0];

    private ReportParameter[] optionalParameters = new ReportParameter[0];

    private ReportParameter[] inputParams = new ReportParameter[0];

    private ReportParameter[] outputParams = new ReportParameter[0];

    /**
     * Set only by setRequiredParameters; getParameters() reads it.
     */
    private boolean parametersLoaded;

    String getId()
    {
        return reportId;
    }

    void setReportId(String reportId)
    {
        this.reportId = reportId;
    }

    /** The analytics resource of the report, without the query string it was stored with. */
    String getUrl()
    {
        // Cuts at the first '?', so "a/b?c=1" gives "a/b"; a null url stays null.
        int q = url == null ? -1 : url.indexOf('?');
        return q < 0 ? url : url.substring(0, q);
    }

    void setUrl(String url)
    {
        this.url = url;
    }

    String getDescription()
    {
        return description;
    }

    void setDescription(String description)
    {
        this.description = description;
    }

    /** The path of the report's analytics service below the instance, or null to use its page. */
    String getAnalyticsUrl()
    {
        return analyticsUrl;
    }

    /** The path of the report's page below the instance, with the start of its query string. */
    String getReportUrl()
    {
        // The bare id followed by '?', so query parameters can be appended directly.
        return reportId + "?";
    }

    String getSafetyToken()
    {
        return safetyToken;
    }

    void setSafetyToken(String safetyToken)
    {
        this.safetyToken = safetyToken;
    }

    void setRequiredParameters(ReportParameter[] parameters)
    {
        requiredParameters = parameters;
        // Marks loading as done even when the page gave an empty array.
        parametersLoaded = true;
    }

    void setOptionalParameters(ReportParameter[] parameters)
    {
        optionalParameters = parameters;
    }

    void setInputParams(ReportParameter[] parameters)
    {
        inputParams = parameters;
        // Also passed to the procedure base as its parameter list.
        setParameters(parameters);
    }

    void setOutputParams(ReportParameter[] parameters)
    {
        outputParams = parameters;
    }

    ReportParameter[] getOutputParams()
    {
        return outputParams;
    }

    /** The required parameters, and with all also the optional ones. */
    ReportParameter[] getParameters(boolean all)
    {
        if (!all)
            return requiredParameters;
        // Required parameters first, then optional ones: 2 required and 1 optional give an array
        // of 3, with the optional one at index 2.
        ReportParameter[] both = new ReportParameter[requiredParameters.length + optionalParameters.length];
        System.arraycopy(requiredParameters, 0, both, 0, requiredParameters.length);
        System.arraycopy(optionalParameters, 0, both, requiredParameters.length, optionalParameters.length);
        return both;
    }

    boolean hasParameters()
    {
        // Both kinds are counted, so a report with only optional parameters still has parameters.
        return requiredParameters.length + optionalParameters.length > 0;
    }

    boolean parametersLoaded()
    {
        return parametersLoaded;
    }

    /** The result column of the name (case ignored), or null. */
    SforceColumn findColumn(String columnName)
    {
        // Only SforceColumn entries can match; other procedure columns are skipped.
        for (ProcedureColumn c : getColumns())
            if (c instanceof SforceColumn && c.getName().equalsIgnoreCase(columnName))
                return (SforceColumn) c;
        return null;
    }

    @Override
    public ProcedureParameter[] getParameters()
    {
        ProcedureParameter[] p = super.getParameters();
        // The base's list wins when it is not null; otherwise the input parameters are returned
        // once parameters are loaded, and the null is returned before that.
        return p != null || !parametersLoaded ? p : inputParams;
    }

    /**
     * The reports of the report list page: each link to a report id names a report.
     */
    static ArrayList<ReportMetadata> parseReportList(InputStream in, SForceErrorFactory errors)
    {
        // The anonymous handler fills this list, and it is returned after the parse.
        final ArrayList<ReportMetadata> reports = new ArrayList<ReportMetadata>();
        try
        {
            // TagSoup's parser accepts HTML that is not well-formed XML.
            SAXParser parser = new SAXFactoryImpl().newSAXParser();
            parser.parse(in, new DefaultHandler()
            {
                private ReportMetadata current;

                private final StringBuilder text = new StringBuilder();

                @Override
                public void startElement(String uri, String localName, String qName, Attributes atts)
                {
                    // href is read for every element, but only anchors use it.
                    String href = atts.getValue("href");
                    if ("a".equalsIgnoreCase(localName) && href != null)
                    {
                        // A leading slash and any query string are dropped, so "/00Oxyz?a=b"
                        // yields the id "00Oxyz".
                        String id = href.startsWith("/") ? href.substring(1) : href;
                        int q = id.indexOf('?');
                        if (q >= 0)
                            id = id.substring(0, q);
                        // Links that do not start with the report prefix are ignored and leave
                        // current null.
                        if (id.startsWith(REPORT_PREFIX))
                        {
                            current = new ReportMetadata();
                            current.setReportId(id);
                            // Resets the text so only this link's text becomes the name.
                            text.setLength(0);
                        }
                    }
                }

                @Override
                public void characters(char[] ch, int start, int length)
                {
                    // Only text inside a report link is collected, including text of tags nested
                    // in it.
                    if (current != null)
                        text.append(ch, start, length);
                }

                @Override
                public void endElement(String uri, String localName, String qName)
                {
                    if (current != null && "a".equalsIgnoreCase(localName))
                    {
                        // The trimmed link text becomes the name; the report is listed at the
                        // link's closing a, and current is cleared so later text is ignored.
                        current.setName(text.toString().trim());
                        reports.add(current);
                        current = null;
                    }
                }
            });
        }
        catch (SAXException e)
        {
            // Each parse failure is rethrown as the driver's own error, so no checked exception
            // escapes.
            throw errors.exceptionError(e, SForceErrorFactory.ERR_SAX);
        }
        catch (javax.xml.parsers.ParserConfigurationException e)
        {
            throw errors.exceptionError(e, SForceErrorFactory.ERR_PARSER_CONFIG);
        }
        catch (IOException e)
        {
            throw errors.ioError(e);
        }
        return reports;
    }
}
