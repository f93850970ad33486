package com.ibm.fluidquery.sforcephoenix.api;

import java.io.IOException;
import java.math.BigDecimal;

import com.ibm.fluidquery.sforcephoenix.api.core.DriverLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;

/**
 * Builds the driver's errors. The statics build an error from a message code of LocalMessages;
 * the instance methods, which drivers extend, log through the driver's logger.
 */
public class ErrorFactory
{
    protected final String driverName;

    public final DriverLogger logger;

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

    /** The framework's logger of conversion and request errors. */
    private static final DriverLogger FRAMEWORK_LOGGER = new DriverLogger("sforcephoenix");

    public static RecordLogger getLogger()
    {
        return FRAMEWORK_LOGGER;
    }

    public static ConversionException forCode(int code)
    {
        return create(code);
    }

    /**
     * The error of a message code caused by another exception; the context (the object the error
     * arose in) may be null.
     */
    public static ConversionException create(Object context, Throwable cause, int code)
    {
        return createException(context, cause, code, cause == null ? null : new Object[] {cause.getMessage()});
    }

    public static ConversionException createException(Object context, Throwable cause, int code, Object[] args)
    {
        return new ConversionException(LocalMessages.getMessage(code, args), getSqlState(code), code, cause);
    }

    /** The error of a field's value that cannot be converted (the cause, or the text given). */
    public static ConversionException conversionError(Connection2 connection, FieldContext field, Exception cause,
        String text)
    {
        String what = text != null ? text : cause != null ? cause.getMessage() : null;
        return wrap(field, cause, 9936, (field == null ? "" : field.getName() + ": ") + what);
    }

    /** An exception as a driver error: a driver error as it is, any other under code 9936. */
    public static ConversionException wrap(Throwable cause)
    {
        if (cause instanceof ConversionException)
            return (ConversionException) cause;
        return wrap(cause, 9936, cause.getMessage());
    }

    public static ConversionException wrap(Object context, Throwable cause, int code, Object... args)
    {
        return createException(context, cause, code, args == null || args.length == 0 ? new Object[] {cause.getMessage()} : args);
    }

    public static ConversionException wrap(Throwable cause, int code, Object... args)
    {
        return createException(null, cause, code, args == null ? new Object[] {cause.getMessage()} : args);
    }

    public static ConversionException fromCause(Throwable cause)
    {
        return wrap(cause);
    }

    public static ConversionException fromIOException(IOException cause)
    {
        return wrap(cause, 467, cause.getMessage());
    }

    public static ConversionException forIOException(IOException cause)
    {
        return fromIOException(cause);
    }

    public static ConversionException valueOutOfRange(Object value)
    {
        return create(9960, value);
    }

    public static ConversionException scaleExceeded(BigDecimal value)
    {
        return create(9959, value.precision(), value.scale());
    }

    /** The warning that a call succeeded after the given number of failed attempts. */
    public ConversionException retryWarning(int failures)
    {
        return create(9509, failures);
    }

    /** A table may not have more than the given number of columns. */
    public ConversionException tooManyColumns(int max)
    {
        return create(9537, max);
    }

    /** A value that is no choice of a parameter. */
    public ConversionException paramError(String parameter, String value)
    {
        return create(9541, parameter, value);
    }
}
