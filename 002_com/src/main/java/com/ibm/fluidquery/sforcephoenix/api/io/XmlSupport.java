package com.ibm.fluidquery.sforcephoenix.api.io;

import javax.xml.stream.XMLInputFactory;

/**
 * Factories for reading the XML of responses, with DTDs and external entities turned off.
 */
public final class XmlSupport
{
    private XmlSupport()
    {
    }

    public static XMLInputFactory newInputFactory()
    {
        XMLInputFactory factory = XMLInputFactory.newInstance();
        factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
        factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
        return factory;
    }
}
