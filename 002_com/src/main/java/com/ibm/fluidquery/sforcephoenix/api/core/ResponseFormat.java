package com.ibm.fluidquery.sforcephoenix.api.core;

/**
 * The form of a response body: read whole (JSON, XML, CSV) or handed on as a stream (STREAM_*).
 */
public enum ResponseFormat
{
    JSON("application/json"), XML("application/xml"), CSV("text/csv"),
    STREAM_XML("application/xml"), STREAM_CSV("text/csv");

    private final String mimeType;

    ResponseFormat(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public String getMimeType()
    {
        return mimeType;
    }
}
