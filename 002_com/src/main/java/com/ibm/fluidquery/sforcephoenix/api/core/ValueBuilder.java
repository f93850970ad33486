package com.ibm.fluidquery.sforcephoenix.api.core;

import java.io.ByteArrayOutputStream;

import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;

/**
 * Collects the bytes of a value (Connection2.createValue appends a data item to it) and builds
 * the BinaryValue of them.
 */
public class ValueBuilder
{
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public ValueBuilder append(byte[] b)
    {
        bytes.write(b, 0, b.length);
        return this;
    }

    public BinaryValue build()
    {
        return new BinaryValue(bytes.toByteArray());
    }
}
