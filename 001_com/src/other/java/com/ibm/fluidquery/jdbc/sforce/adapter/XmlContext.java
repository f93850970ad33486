/*
 * Carries what accessors need for one conversion: a logger from SfErrorMapper plus, depending on
 * the constructor, a connector config, a config with a DOM document, or a StAX stream reader. The
 * remaining fields stay null.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Document;

import com.ibm.fluidquery.phoenix6_00_0307.api.core.Logger;

public class XmlContext
{
    /**
     * Holds only the logger, so accessor methods that read xmlReader or config cannot run with it.
     */
    public static final XmlContext EMPTY = new XmlContext();

    final ConnectorConfig config;
    final Logger logger;
    final Document document;
    final XMLStreamReader xmlReader;

    private XmlContext()
    {
        this.logger = SfErrorMapper.getLogger();
        this.config = null;
        this.document = null;
        this.xmlReader = null;
    }

    public XmlContext(ConnectorConfig config)
    {
        this.logger = SfErrorMapper.getLogger();
        this.config = config;
        this.document = null;
        this.xmlReader = null;
    }

    public XmlContext(ConnectorConfig config, Document document)
    {
        this.logger = SfErrorMapper.getLogger();
        this.config = config;
        this.document = document;
        this.xmlReader = null;
    }

    public XmlContext(XMLStreamReader xmlReader)
    {
        this.logger = SfErrorMapper.getLogger();
        this.config = null;
        this.document = null;
        this.xmlReader = xmlReader;
    }

}
