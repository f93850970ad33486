package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * Numbers as text of a fixed width.
 */
public final class NumberText
{
    private NumberText()
    {
    }

    /** The value in the radix, padded with leading zeros to the width. */
    public static String pad(int value, int radix, int width)
    {
        String s = Integer.toString(Math.abs(value), radix);
        StringBuilder sb = new StringBuilder(width + 1);
        if (value < 0)
            sb.append('-');
        for (int i = s.length(); i < width; i++)
            sb.append('0');
        return sb.append(s).toString();
    }
}
