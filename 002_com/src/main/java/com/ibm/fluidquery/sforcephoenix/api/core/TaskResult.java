package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.InputStream;

/**
 * What a request task fetched: the stream of its response when it has one still open.
 */
public class TaskResult
{
    private final InputStream stream;

    public TaskResult(InputStream stream)
    {
        this.stream = stream;
    }

    public boolean hasStream()
    {
        return stream != null;
    }

    public InputStream getStream()
    {
        return stream;
    }
}
