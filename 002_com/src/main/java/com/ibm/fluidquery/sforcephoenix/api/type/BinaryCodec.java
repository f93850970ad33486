package com.ibm.fluidquery.sforcephoenix.api.type;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text of binary values, as the data source sends them.
 */
public final class BinaryCodec
{
    private BinaryCodec()
    {
    }

    /**
     * Encodes length bytes from the offset into the target array at its offset, or into a new
     * array when the target is null; returns the array written.
     */
    public static char[] encode(byte[] bytes, int offset, char[] target, int targetOffset, int length)
    {
        byte[] enc = Base64.getEncoder().encode(ByteBuffer.wrap(bytes, offset, length)).array();
        char[] out = target != null ? target : new char[targetOffset + enc.length];
        for (int i = 0; i < enc.length; i++)
            out[targetOffset + i] = (char) enc[i];
        return out;
    }

    /** Encodes the whole array as Base64 text. */
    public static String encode(byte[] bytes)
    {
        return new String(encode(bytes, 0, null, 0, bytes.length));
    }

    /**
     * Decodes length characters of Base64 text from the offset (whitespace ignored); the bytes go
     * to a new array when the target is null, else to the target at its offset.
     */
    public static byte[] decode(char[] chars, int offset, byte[] target, int targetOffset, int length)
    {
        byte[] dec = decodeText(CharBuffer.wrap(chars, offset, length), 0, length);
        if (target == null)
            return dec;
        System.arraycopy(dec, 0, target, targetOffset, dec.length);
        return target;
    }

    public static byte[] decodeText(CharSequence text, int start, int end)
    {
        return Base64.getMimeDecoder().decode(text.subSequence(start, end).toString().getBytes(StandardCharsets.US_ASCII));
    }
}
