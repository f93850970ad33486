/*
 * Extends the form-field reader so that one SAX pass over a report page also collects the headings
 * of its result table. Start, text and end events of th elements are handled here, and every other
 * event goes on to ReportParameterParser. A heading that is not empty after trimming becomes an
 * output ReportParameter whose key and name are both the heading text.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;

/**
 * Reads the printable view of a report: its form fields are the report's input parameters
 * (see ReportParameterParser) and the headings of its result table its output columns.
 */
class ParameterInfoHandler extends ReportParameterParser
{
    private final List<ReportParameter> outputs = new ArrayList<ReportParameter>();

    private final StringBuilder heading = new StringBuilder();

    private boolean inHeading;

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        // A th start begins heading capture and is not passed to the parent.
        if ("th".equalsIgnoreCase(localName))
        {
            inHeading = true;
            // Clears the text of the previous heading.
            heading.setLength(0);
        }
        else
            super.startElement(uri, localName, qName, atts);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        // Text inside an open heading goes only to the heading, so the parent never receives it.
        if (inHeading)
            heading.append(ch, start, length);
        else
            super.characters(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // A th end with no open heading goes to the parent, which ignores it.
        if (inHeading && "th".equalsIgnoreCase(localName))
        {
            inHeading = false;
            String name = heading.toString().trim();
            // A heading of only whitespace trims to empty and adds no column.
            if (!name.isEmpty())
                outputs.add(new ReportParameter(name, name, null, false));
        }
        else
            super.endElement(uri, localName, qName);
    }

    ReportParameter[] getInputParams()
    {
        // Required parameters come first, then optional ones, each in page order.
        List<ReportParameter> all = new ArrayList<ReportParameter>(required);
        all.addAll(optional);
        return all.toArray(new ReportParameter[0]);
    }

    ReportParameter[] getOutputParams()
    {
        return outputs.toArray(new ReportParameter[0]);
    }
}
