/*
 * Keeps, for each integer error code, one SQL state and one MessageFormat pattern, all defined
 * once in the static block when the class loads. define stores the pair, and getSqlState and
 * getMessage look it up by code. Both have a fallback for a code that was never defined: HY000 for
 * the state and a plain "Error <code>" text for the message. ErrorFactory builds every
 * ConversionException from these two lookups.
 */
package com.ibm.fluidquery.sforcephoenix.api;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;

/**
 * The framework's error messages: for each error code an SQL state and a message text whose
 * {0}, {1} ... are filled from the arguments of the error. Drivers extend it for their own range
 * (BASE_MESSAGE_ID).
 */
public class LocalMessages
{
    /**
     * Each value is a two-element array: index 0 holds the SQL state and index 1 the pattern.
     * Defining a code again replaces its earlier pair.
     */
    private static final Map<Integer, String[]> MESSAGES = new HashMap<>();

    static
    {
        define(423, "HY009", "A start date is required.");
        define(452, "HY000", "I/O error on file {0}.");
        // MessageFormat reads a single quote as a quoting character, so the doubled '' prints one
        // apostrophe.
        define(458, "22018", "The value cannot be converted to the column''s type.");
        define(465, "HY000", "The configuration of schema {0} cannot be written.");
        define(467, "HY000", "I/O error: {0}");
        define(6620, "42S02", "No such table.");
        define(9037, "28000", "No schema map exists for user {0}.");
        define(9038, "28000", "The schema map is in use by user {0}; user {1} cannot open it.");
        define(9089, "HY000", "The map files cannot be upgraded. {0}");
        define(9090, "HY000", "The connection options differ from those of the open session: {0}");
        // {0} is used twice, so ignoredOption("Timeout", 30, 60) gives "Timeout=30 is ignored: the
        // session in use keeps Timeout=60."
        define(9091, "01S02", "{0}={1} is ignored: the session in use keeps {0}={2}.");
        define(9273, "HY000", "The folder for file {0} cannot be created.");
        define(9506, "08003", "The connection is not open.");
        define(9508, "01000", "The session expired; a new login was made.");
        define(9509, "01000", "The request succeeded after {0} failed attempts.");
        define(9521, "HY000", "A foreign key column must be a string of length 18.");
        define(9522, "HY000", "The table has foreign keys.");
        define(9533, "22008", "Fractional seconds are not supported.");
        define(9537, "HY000", "A table can have at most {0} columns.");
        define(9538, "HY000", "A table can have at most {0} external ID fields.");
        define(9541, "HY024", "{1} is no choice of parameter {0}.");
        define(9549, "HY000", "The parent of {0} is not a folder.");
        define(9550, "HY000", "{0} is a folder.");
        define(9900, "HY000", "A background task failed: {0}");
        define(9931, "HY000", "The schema map cannot be merged: {0}");
        // The first argument becomes the whole text, so a wrapped cause keeps its own message.
        define(9936, "HY000", "{0}");
        define(9958, "22001", "A string of length {0} exceeds the limit of {1}.");
        define(9959, "22003", "The value exceeds precision {0} and scale {1}.");
        define(9960, "22003", "The value {0} is out of range.");
        define(9968, "22008", "The {0} value has more fractional digits than scale {1} allows.");
        define(9970, "HY000", "The driver class {0} cannot be loaded.");
    }

    protected static void define(int code, String sqlState, String text)
    {
        MESSAGES.put(code, new String[] {sqlState, text});
    }

    /**
     * The SQL state of a code; HY000 for a code that has none.
     */
    public static String getSqlState(int code)
    {
        String[] m = MESSAGES.get(code);
        return m == null ? "HY000" : m[0];
    }

    public static String getMessage(int code, Object... args)
    {
        String[] m = MESSAGES.get(code);
        if (m == null)
        {
            // The arguments are dropped here.
            return "Error " + code;
        }
        // A null args array becomes an empty one. A placeholder that has no argument is printed as
        // the literal "{0}".
        return MessageFormat.format(m[1], args == null ? new Object[0] : args);
    }
}
