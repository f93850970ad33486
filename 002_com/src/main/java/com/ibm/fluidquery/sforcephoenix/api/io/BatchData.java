package com.ibm.fluidquery.sforcephoenix.api.io;

import org.apache.http.entity.AbstractHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;

/**
 * The content of one batch of a bulk load: the rows as CSV text with a header line.
 */
public class BatchData
{
    private final String text;

    public BatchData(String text)
    {
        this.text = text;
    }

    public String getText()
    {
        return text;
    }

    /** The content as the body of an HTTP request. */
    public AbstractHttpEntity getEntity()
    {
        return new StringEntity(text, ContentType.create("text/csv", "UTF-8"));
    }
}
