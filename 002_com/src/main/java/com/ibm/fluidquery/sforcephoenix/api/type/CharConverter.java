package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * Bytes of binary data received as Base64 characters.
 */
public final class CharConverter
{
    private CharConverter()
    {
    }

    /** Decodes length characters from the offset; see BinaryCodec.decode. */
    public static byte[] toBytes(char[] chars, int offset, byte[] target, int targetOffset, int length)
    {
        return BinaryCodec.decode(chars, offset, target, targetOffset, length);
    }
}
