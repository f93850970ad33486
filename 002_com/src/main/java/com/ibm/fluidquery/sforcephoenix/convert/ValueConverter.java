package com.ibm.fluidquery.sforcephoenix.convert;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;

import com.ibm.fluidquery.sforcephoenix.sql.RuntimeContext;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.TimeZone;
import java.util.logging.Level;

/**
 * Converts a producer's data item to the consumer column's type. A value that cannot be converted
 * whole is reported (a warning on the driver's log) and the converter decides what it returns.
 *
 * @param <T> the type of the converted value
 */
public abstract class ValueConverter<T>
{
    public abstract T convert(Connection2 session, ColumnInfo info, DataItem data, long maxLength, int scale);

    /** The text of a character value (a CLOB or string value as its text), or null. */
    protected String getString(ColumnInfo info, DataValue value)
    {
        Object v = value.getValue();
        return v == null ? null : v.toString();
    }

    /**
     * Whether a conversion that loses digits must give no value: the connection's
     * DecimalRoundingMethod is 3 (fail on every truncation).
     */
    protected boolean isStrict(Connection2 session)
    {
        Integer method = session.getSettings().getInt("DecimalRoundingMethod");
        return method != null && method.intValue() == 3;
    }

    /** The offset in seconds of the session's zone: the current statement's, else the default one. */
    protected int getTimeZone(Connection2 session)
    {
        RuntimeContext context = RuntimeContext.current();
        return context != null ? context.getZoneOffset()
            : TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    /** Whether the decimal is a whole number (nothing is lost when its fraction is dropped). */
    protected boolean isExact(BigDecimal value)
    {
        return value.stripTrailingZeros().scale() <= 0;
    }

    /** The digits of a nanosecond fraction (.000000000) up to its last nonzero one: 120000000 has 2. */
    protected int getNanosPrecision(int nanos)
    {
        int digits = 9;
        for (int n = nanos; n != 0 && n % 10 == 0; n /= 10)
            digits--;
        return nanos == 0 ? 0 : digits;
    }

    /** The nanoseconds rounded to scale fraction digits; HALF_EVEN may give 1000000000 (one second more). */
    protected int roundNanos(int scale, long seconds, int nanos, RoundingMode mode)
    {
        return BigDecimal.valueOf(nanos, 9).setScale(scale, mode).movePointRight(9).intValue();
    }

    protected void reportTruncation(ColumnInfo info, DataType from, DataType to, Object value, Object result,
                                    boolean dropped)
    {
        report(info, from, to, value, dropped ? "value dropped, too long: " + result : "value truncated to " + result);
    }

    protected void reportInvalidValue(ColumnInfo info, DataType from, DataType to, Object value)
    {
        report(info, from, to, value, "invalid value");
    }

    protected void reportConversionError(ColumnInfo info, DataType from, DataType to, Object value, String reason)
    {
        report(info, from, to, value, "conversion error: " + reason);
    }

    protected void reportUnsupportedConversion(ColumnInfo info, DataType from, DataType to, Object value)
    {
        report(info, from, to, value, "unsupported conversion");
    }

    private void report(ColumnInfo info, DataType from, DataType to, Object value, String what)
    {
        RecordLogger log = ErrorFactory.getLogger();
        log.entry().message(what)
            .with("column", info == null || info.getField() == null ? null : info.getField().getName())
            .with("from", from).with("to", to).with("value", value)
            .log(Level.WARNING, getClass().getSimpleName());
    }

    /** Traces one conversion: the producer's type and value and the converted result. */
    protected void logger(RecordLogger logger, DataType type, DataValue value, DataItem data, Object result, String name)
    {
        logger.entry().message(name).with("type", type)
            .with("value", value != null ? value.getValue() : data)
            .with("result", result)
            .log(Level.CONFIG, getClass().getSimpleName());
    }
}
