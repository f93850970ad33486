/*
 * Adds a Salesforce-specific name to a table reference and keeps it in the cached XML as a
 * namespaced attribute.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

public class SforceReference extends com.ibm.fluidquery.sforcephoenix.api.metadata.TableReference
{
    static String footprint = "$Revision$";
    
    private String sforceName;

    SforceReference(SObjectTable owner, int ordinal)
    {
        super(owner, ordinal);
    }

    @Override
    protected void readXml(XMLStreamReader reader) throws XMLStreamException
    {
        // An absent attribute leaves the name null, which getSforceName treats as unset.
        sforceName = reader.getAttributeValue("http://datadirect.com/cloud/native/sforce", "sforceName");        
        super.readXml(reader);
    }

    @Override
    protected void writeXml(XMLStreamWriter writer) throws XMLStreamException
    {
        // Written only when set, so an unset name stays absent after a round trip.
        if (sforceName != null)
            writer.writeAttribute("sf", "http://datadirect.com/cloud/native/sforce", "sforceName", sforceName);
        super.writeXml(writer);
    }

    String getSforceName()
    {
        // Falls back to the reference's inherited name when no Salesforce name was given or read.
        if (sforceName == null)
            return name;
        return sforceName;
    }

    void setSforceName(String sforceName)
    {
        this.sforceName = sforceName;
    }
}
