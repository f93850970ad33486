package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * How the text of a string column compares: with or without regard to case.
 */
public final class TextOptions
{
    private static final TextOptions DEFAULT = new TextOptions(true);

    private final boolean caseSensitive;

    public TextOptions(boolean caseSensitive)
    {
        this.caseSensitive = caseSensitive;
    }

    public static TextOptions getDefault()
    {
        return DEFAULT;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }
}
