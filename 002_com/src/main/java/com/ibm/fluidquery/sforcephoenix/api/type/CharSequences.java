/*
 * Copies any character sequence into a new char array of the same length, one char at a time.
 */
package com.ibm.fluidquery.sforcephoenix.api.type;

public final class CharSequences
{
    private CharSequences()
    {
    }

    public static char[] toCharArray(CharSequence cs)
    {
        char[] chars = new char[cs.length()];
        for (int i = 0; i < chars.length; i++)
            chars[i] = cs.charAt(i);
        return chars;
    }
}
