package com.ibm.fluidquery.sforcephoenix.api;

/**
 * Checks of what the driver's own code takes for granted; a failed check is an internal error.
 */
public final class Assert
{
    private Assert()
    {
    }

    public static void check(boolean condition, String message)
    {
        if (!condition)
            throw ErrorFactory.create(9936, "Internal error: " + message);
    }

    public static void isTrue(boolean condition)
    {
        check(condition, "assertion failed");
    }
}
