package com.ibm.fluidquery.sforcephoenix.api;

import com.ibm.fluidquery.sforcephoenix.api.core.DriverLogger;

/**
 * Builds the driver's errors. The statics build an error from a message code of LocalMessages;
 * the instance methods, which drivers extend, log through the driver's logger.
 */
public class ErrorFactory
{
    protected final String driverName;

    protected final DriverLogger logger;

    /**
     * Without a logger (null) errors are built but nothing is logged.
     */
    public ErrorFactory(String driverName, DriverLogger logger)
    {
        this.driverName = driverName;
        this.logger = logger != null ? logger : new DriverLogger(driverName);
    }

    public static String getSqlState(int code)
    {
        return LocalMessages.getSqlState(code);
    }

    /**
     * The error of a message code, its text filled from args.
     */
    public static ConversionException create(int code, Object... args)
    {
        return new ConversionException(LocalMessages.getMessage(code, args), getSqlState(code), code, null);
    }

    public static ConversionException error(int code, Object... args)
    {
        return create(code, args);
    }

    /**
     * The warning that an option's value is not used because the open session keeps another.
     */
    public static ConversionException ignoredOption(String option, int requested, int used)
    {
        return create(9091, option, requested, used);
    }

    public ConversionException createException(Throwable cause, String message, String sqlState, int code)
    {
        return new ConversionException(message, sqlState, code, cause);
    }
}
