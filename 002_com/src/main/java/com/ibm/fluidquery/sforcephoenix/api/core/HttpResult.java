package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * The answer to one HTTP request: its status and its body, kept whole or, for a stream format,
 * left open for the caller to read.
 */
public class HttpResult
{
    private final int statusCode;

    private final byte[] body;

    private final InputStream stream;

    public HttpResult(int statusCode, byte[] body, InputStream stream)
    {
        this.statusCode = statusCode;
        this.body = body;
        this.stream = stream;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public InputStream getStream()
    {
        return stream != null ? stream : new ByteArrayInputStream(body == null ? new byte[0] : body);
    }

    public JsonNode getJson() throws IOException
    {
        return StringUtils.OBJECT_MAPPER.readTree(getStream());
    }

    public XMLStreamReader getXmlReader() throws XMLStreamException
    {
        return XMLInputFactory.newInstance().createXMLStreamReader(getStream());
    }
}
