package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * The text form of a GUID held as bytes: 32 hexadecimal digits in groups of 8-4-4-4-12.
 */
public final class GuidBytes
{
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private GuidBytes()
    {
    }

    /** Formats the first 16 bytes in their stored order. */
    public static String toGuidString(byte[] bytes)
    {
        StringBuilder sb = new StringBuilder(36);
        for (int i = 0; i < 16; i++)
        {
            if (i == 4 || i == 6 || i == 8 || i == 10)
            {
                sb.append('-');
            }
            sb.append(HEX[(bytes[i] >> 4) & 0xF]).append(HEX[bytes[i] & 0xF]);
        }
        return sb.toString();
    }
}
