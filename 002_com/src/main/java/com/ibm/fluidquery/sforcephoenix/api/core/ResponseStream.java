package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.ByteArrayInputStream;

/**
 * The body of a response read whole, as a stream that also gives its whole content.
 */
public class ResponseStream extends ByteArrayInputStream
{
    private final byte[] content;

    public ResponseStream(byte[] content)
    {
        super(content);
        this.content = content;
    }

    public byte[] getContent()
    {
        return content;
    }
}
