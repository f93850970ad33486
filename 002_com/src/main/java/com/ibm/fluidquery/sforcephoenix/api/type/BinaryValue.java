/*
 * Wraps a byte array as a value whose equality and hash follow the array's contents.
 */
package com.ibm.fluidquery.sforcephoenix.api.type;

import java.util.Arrays;

/**
 * A binary value (the bytes are not copied).
 */
public class BinaryValue
{
    private final byte[] bytes;

    public BinaryValue(byte[] bytes)
    {
        this.bytes = bytes;
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public int length()
    {
        return bytes.length;
    }

    @Override
    public boolean equals(Object o)
    {
        // Values holding different arrays with the same bytes are equal, which matches hashCode.
        return o instanceof BinaryValue && Arrays.equals(bytes, ((BinaryValue) o).bytes);
    }

    @Override
    public int hashCode()
    {
        return Arrays.hashCode(bytes);
    }
}
