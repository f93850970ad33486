package com.ibm.fluidquery.sforceutil;

/**
 * The version of the Java runtime, as a number: 1.8 for Java 8, 17.0 for Java 17.
 */
public final class JavaInfo
{
    private JavaInfo()
    {
    }

    public static double getVersion()
    {
        String v = System.getProperty("java.specification.version");
        try
        {
            return Double.parseDouble(v);
        }
        catch (NumberFormatException e)
        {
            return 0.0;
        }
    }
}
