/*
 * Fills two lists from a report page's form as SAX events arrive. Named inputs and selects become
 * text parameters and are split into required and optional by their required attribute. The choice
 * and optionValue fields carry state between events: an option's text is gathered between its
 * start and end and added to the select open at that moment. Subclasses read the lists directly.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads the parameters of a report from its page (parsed with TagSoup): each named input or
 * choice of its form is a parameter, required when the field is marked required; the hidden
 * confirmation token is the page's safety token.
 */
class ReportParameterParser extends DefaultHandler
{
    /**
     * The input with this name supplies the token and never becomes a parameter.
     */
    static final String SAFETY_TOKEN_FIELD = "_CONFIRMATIONTOKEN";

    final List<ReportParameter> required = new ArrayList<ReportParameter>();

    final List<ReportParameter> optional = new ArrayList<ReportParameter>();

    private String safetyToken;

    /**
     * The select being read; it is null outside a select, so stray options are ignored.
     */
    private ReportParameter choice;

    /**
     * Not null while an option's text is being gathered.
     */
    private String optionValue;

    private final StringBuilder text = new StringBuilder();

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts)
    {
        String name = atts.getValue("name");
        if ("input".equalsIgnoreCase(localName) && name != null)
        {
            String type = atts.getValue("type");
            // Hidden, submit and button inputs are skipped; an input without a type counts as a
            // parameter.
            if (SAFETY_TOKEN_FIELD.equals(name))
                safetyToken = atts.getValue("value");
            else if (type == null || !(type.equalsIgnoreCase("hidden") || type.equalsIgnoreCase("submit") || type.equalsIgnoreCase("button")))
                add(new ReportParameter(name, label(atts, name), atts.getValue("value"), atts.getValue("required") != null), atts);
        }
        else if ("select".equalsIgnoreCase(localName) && name != null)
        {
            // The parameter is added at once, so it keeps its position on the page before its
            // options are read.
            choice = new ReportParameter(name, label(atts, name), null, atts.getValue("required") != null);
            add(choice, atts);
        }
        else if ("option".equalsIgnoreCase(localName) && choice != null)
        {
            optionValue = atts.getValue("value");
            text.setLength(0);
            // A selected option's value becomes the current value; when several options are
            // selected, the last one wins.
            if (atts.getValue("selected") != null)
                choice.setValue(optionValue);
        }
    }

    private static String label(Attributes atts, String name)
    {
        // The title attribute is the name shown; without one, the field name is used.
        String title = atts.getValue("title");
        return title != null ? title : name;
    }

    private void add(ReportParameter p, Attributes atts)
    {
        (p.isRequired() ? required : optional).add(p);
    }

    @Override
    public void characters(char[] ch, int start, int length)
    {
        if (optionValue != null)
            text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName)
    {
        // An option without a value attribute is never added.
        if ("option".equalsIgnoreCase(localName) && choice != null && optionValue != null)
        {
            choice.addOption(text.toString().trim(), optionValue);
            optionValue = null;
        }
        else if ("select".equalsIgnoreCase(localName))
            choice = null;
    }

    ReportParameter[] getRequiredParameters()
    {
        return required.toArray(new ReportParameter[0]);
    }

    ReportParameter[] getOptionalParameters()
    {
        return optional.toArray(new ReportParameter[0]);
    }

    String getSafetyToken()
    {
        return safetyToken;
    }
}
