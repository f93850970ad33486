/*
 * Wraps an HTTP response's status and body, given either as bytes read whole or as an open stream.
 * getStream supplies the body, and getJson and getXmlReader both read through it. For the XML
 * formats getJson parses a DOM and converts it recursively with toJson. A body that arrived as a
 * stream can therefore be consumed only once across these calls, while a byte body gives a fresh
 * stream each time.
 */
package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.io.XmlSupport;

/**
 * The answer to one HTTP request: its status and its body, kept whole or, for a stream format,
 * left open for the caller to read. An XML body is also readable as a JSON tree: the root
 * element is the one field of the tree, each child element a field of its parent (repeated
 * elements an array), attributes fields named "@name", and text "#text".
 */
public class HttpResult
{
    private final int statusCode;

    /**
     * May be null; getStream then reads it as empty.
     */
    private final byte[] body;

    private final InputStream stream;

    private final ResponseFormat format;

    public HttpResult(int statusCode, byte[] body, InputStream stream)
    {
        // Without a format the body is treated as JSON.
        this(statusCode, body, stream, ResponseFormat.JSON);
    }

    public HttpResult(int statusCode, byte[] body, InputStream stream, ResponseFormat format)
    {
        this.statusCode = statusCode;
        this.body = body;
        this.stream = stream;
        this.format = format;
    }

    public int getStatusCode()
    {
        return statusCode;
    }

    public ResponseFormat getFormat()
    {
        return format;
    }

    public InputStream getStream()
    {
        // The open stream is returned itself, so every caller shares its position; otherwise a new
        // ResponseStream over the bytes starts at the beginning on each call.
        return stream != null ? stream : new ResponseStream(body == null ? new byte[0] : body);
    }

    public JsonNode getJson()
    {
        try
        {
            // Both the whole and the streamed XML formats become a JSON tree here.
            if (format == ResponseFormat.XML || format == ResponseFormat.STREAM_XML)
            {
                // Namespace awareness gives elements local names without their prefixes. The
                // features that follow stop the parser from loading external entities or DTDs and
                // from expanding entity references.
                DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
                dbf.setNamespaceAware(true);
                dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
                dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                dbf.setXIncludeAware(false);
                dbf.setExpandEntityReferences(false);
                Element root = dbf.newDocumentBuilder().parse(getStream()).getDocumentElement();
                ObjectNode tree = StringUtils.OBJECT_MAPPER.createObjectNode();
                // The root name is the one top-level field. For example <a><b>1</b><b>2</b></a>
                // gives {"a":{"b":[{"#text":"1"},{"#text":"2"}]}}.
                tree.set(root.getLocalName() != null ? root.getLocalName() : root.getTagName(), toJson(root));
                return tree;
            }
            // Every other format is parsed as JSON text.
            return StringUtils.OBJECT_MAPPER.readTree(getStream());
        }
        catch (IOException e)
        {
            throw ErrorFactory.fromIOException(e);
        }
        catch (Exception e)
        {
            // Parser setup and parse failures that are not IOExceptions reach here and are wrapped
            // as driver errors.
            throw ErrorFactory.wrap(e);
        }
    }

    private static JsonNode toJson(Element element)
    {
        ObjectNode node = StringUtils.OBJECT_MAPPER.createObjectNode();
        for (int i = 0; i < element.getAttributes().getLength(); i++)
        {
            Node a = element.getAttributes().item(i);
            // Skips namespace declarations (xmlns and xmlns:prefix), so only data attributes
            // become "@" fields.
            if (!a.getNodeName().startsWith("xmlns"))
                node.put("@" + (a.getLocalName() != null ? a.getLocalName() : a.getNodeName()), a.getNodeValue());
        }
        StringBuilder text = new StringBuilder();
        boolean hasChildren = false;
        for (Node c = element.getFirstChild(); c != null; c = c.getNextSibling())
        {
            if (c.getNodeType() == Node.ELEMENT_NODE)
            {
                hasChildren = true;
                String name = c.getLocalName() != null ? c.getLocalName() : c.getNodeName();
                JsonNode child = toJson((Element) c);
                // A name seen before turns the field into an array, so sibling order is kept.
                JsonNode present = node.get(name);
                if (present == null)
                    node.set(name, child);
                else if (present.isArray())
                    ((ArrayNode) present).add(child);
                else
                {
                    // putArray replaces the single earlier value, which is re-added first so it
                    // stays ahead of the new child.
                    ArrayNode list = node.putArray(name);
                    list.add(present);
                    list.add(child);
                }
            }
            else if (c.getNodeType() == Node.TEXT_NODE || c.getNodeType() == Node.CDATA_SECTION_NODE)
                text.append(c.getNodeValue());
        }
        // A leaf element always gets "#text", even an empty string, and keeps it untrimmed. An
        // element with children gets trimmed text only when some is non-blank, so whitespace
        // between children is dropped.
        if (!hasChildren || text.toString().trim().length() > 0)
            node.put("#text", hasChildren ? text.toString().trim() : text.toString());
        return node;
    }

    public XMLStreamReader getXmlReader() throws XMLStreamException
    {
        // Reads the same stream as getStream, so for a streamed body it cannot be combined with
        // getJson.
        return XmlSupport.newInputFactory().createXMLStreamReader(getStream());
    }
}
