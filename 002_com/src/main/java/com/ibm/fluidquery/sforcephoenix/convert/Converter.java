package com.ibm.fluidquery.sforcephoenix.convert;

/**
 * Reads the numeric fields of date and time text.
 */
public final class Converter
{
    private Converter()
    {
    }

    /**
     * The numbers of the text's fields (digit runs split by any other character), from field
     * first to field last: "12:30:05" with (2, 0) gives {12, 30, 5}. A missing field is 0.
     */
    public static long[] parseFields(String text, int last, int first)
    {
        String[] parts = text.trim().split("[^0-9]+");
        long[] fields = new long[last - first + 1];
        for (int i = first; i <= last && i < parts.length; i++)
            fields[i - first] = Long.parseLong(parts[i]);
        return fields;
    }
}
