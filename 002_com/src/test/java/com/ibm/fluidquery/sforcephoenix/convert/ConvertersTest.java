/*
 * Runs the engine's value converters against connections built from driver options. The time
 * results are checked as seconds and nanoseconds, and the numeric results must fit exactly or the
 * converter returns null. TinyInt strings are read as hex when the connection's options return 2.
 * A null result marks a value the converter will not convert, while a ConversionException marks a
 * rejection under the rounding option.
 */
package com.ibm.fluidquery.sforcephoenix.convert;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.ibm.fluidquery.jdbc.sforce.adapter.SforcePropertyDefinitions;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.type.DataType;
import com.ibm.fluidquery.sforcephoenix.api.type.TimeValue;
import com.ibm.fluidquery.sforcephoenix.api.type.TimestampValue;

/** The engine converters under the driver's options (DecimalRoundingMethod, TimestampFactor). */
class ConvertersTest
{
    /**
     * The driver is null, so only the parsed settings give the connection its behaviour.
     */
    private static Connection2 connect(String options)
    {
        return new Connection2(null, new RecordLogger("test"), SforcePropertyDefinitions.INSTANCE.load(null, options), null) { };
    }

    /**
     * Each input is wrapped in a DataValue of the given type, the fourth argument is always 0, and
     * only the scale varies between calls.
     */
    private static Object convert(ValueConverter<?> converter, String options, DataType type, Object value, int scale)
    {
        return converter.convert(connect(options), null, new DataValue(type, value), 0, scale);
    }

    @Test
    void timestampsAndTimesFitTheScaleByRoundingMethod()
    {
        // With method 2, 123456789 ns at scale 3 becomes 123000000 ns and the seconds stay
        // unchanged.
        TimestampValue t = (TimestampValue) convert(TimestampConverter.getInstance(), "DecimalRoundingMethod=2",
            DataType.VarChar, "2024-03-05T10:11:12.123456789Z", 3);
        assertEquals(1709633472L, t.getSeconds());
        assertEquals(123000000, t.getNanos());
        // With method 1, .9999 s at scale 3 rounds up past the second, so 1709633472 s becomes
        // 1709633473 s with 0 ns.
        t = (TimestampValue) convert(TimestampConverter.getInstance(), "DecimalRoundingMethod=1", DataType.VarChar,
            "2024-03-05T10:11:12.9999Z", 3);
        assertEquals(1709633473L, t.getSeconds());
        assertEquals(0, t.getNanos());
        // Under method 3, a fraction that scale 0 cannot hold fails with error 9968 instead of
        // being rounded.
        ConversionException e = assertThrows(ConversionException.class, () -> convert(TimestampConverter.getInstance(),
            "DecimalRoundingMethod=3", DataType.VarChar, "2024-03-05T10:11:12.5Z", 0));
        assertEquals(9968, e.getErrorCode());
        // With TimestampFactor=1000, the BigInt 5 comes out as 5 seconds.
        t = (TimestampValue) convert(TimestampConverter.getInstance(), "TimestampFactor=1000", DataType.BigInt, 5L, 3);
        assertEquals(5L, t.getSeconds());
        // Milliseconds before 1970 take the second before: -1,500 ms is -2 s and 500,000,000 ns.
        t = (TimestampValue) convert(TimestampConverter.getInstance(), "", DataType.BigInt, -1500L, 3);
        assertEquals(-2L, t.getSeconds());
        assertEquals(500000000, t.getNanos());
        // TimeConverter splits negative milliseconds the same way as TimestampConverter, floor
        // seconds plus a positive nanosecond part.
        TimeValue before = (TimeValue) convert(TimeConverter.getInstance(), "", DataType.BigInt, -1500L, 3);
        assertEquals(-2L, before.getSeconds());
        assertEquals(500000000, before.getNanos());
        // 12:30:05 is 12·3600 + 30·60 + 5 = 45005 s.
        TimeValue time = (TimeValue) convert(TimeConverter.getInstance(), "", DataType.VarChar, "time'12:30:05'", 0);
        assertEquals(45005L, time.getSeconds());
        // A number is read as seconds, as an INTEGER is.
        time = (TimeValue) convert(TimeConverter.getInstance(), "", DataType.Double, 1.5, 3);
        // 1.5 is split into 1 whole second plus 500,000,000 ns.
        assertEquals(1L, time.getSeconds());
        assertEquals(500000000, time.getNanos());
        // A value that is already a Time comes back equal, even at scale 9.
        assertEquals(time, convert(TimeConverter.getInstance(), "", DataType.Time, time, 9));
        // A date or timestamp (a TimestampValue) is an unsupported conversion, as a time is to TimestampConverter.
        assertNull(convert(TimeConverter.getInstance(), "", DataType.Timestamp, t, 3));
    }

    @Test
    void datesAndIntegersKeepOnlyWholeValues()
    {
        // 90,000,000 ms is 90,000 s, or one day plus one hour, so the hour is dropped and 86,400 s
        // is left.
        TimestampValue d = (TimestampValue) convert(DateConverter.getInstance(), "", DataType.BigInt, 90000000L, 0);
        assertEquals(86400L, d.getSeconds());
        // An hour before 1970 is on 1969-12-31.
        d = (TimestampValue) convert(DateConverter.getInstance(), "", DataType.BigInt, -3600000L, 0);
        // -3,600 s rounds down to day -1, that is -86,400 s, not toward zero.
        assertEquals(-86400L, d.getSeconds());
        d = (TimestampValue) convert(DateConverter.getInstance(), "", DataType.VarChar, "2024-03-05", 0);
        // A date string becomes its day count since 1970 times 86,400.
        assertEquals(19787L * 86400L, d.getSeconds());
        // 3.00 has no fractional part and fits as 3, 3.5 would lose .5, and 3000000000 exceeds an
        // int's 2147483647, so the last two give null.
        assertEquals(3, convert(IntegerConverter.getInstance(), "", DataType.Decimal, new BigDecimal("3.00"), 0));
        assertNull(convert(IntegerConverter.getInstance(), "", DataType.Decimal, new BigDecimal("3.5"), 0));
        assertNull(convert(IntegerConverter.getInstance(), "", DataType.Decimal, new BigDecimal("3000000000"), 0));
        // Long.MAX_VALUE is beyond a double's exact range.
        assertNull(convert(DoubleConverter.getInstance(), "", DataType.BigInt, Long.MAX_VALUE, 0));
        // The same 3000000000 fits in a long.
        assertEquals(3000000000L, convert(LongConverter.getInstance(), "", DataType.Decimal, new BigDecimal("3000000000"), 0));
        // 2^63 is beyond a long.
        assertNull(convert(LongConverter.getInstance(), "", DataType.Double, Double.valueOf(Math.pow(2, 63)), 0));
    }

    @Test
    void hexTinyIntsWidenUnderOptionBit2()
    {
        // getOptions is overridden to return 2, which makes the converters read TinyInt strings as
        // hex.
        Connection2 hex = new Connection2(null, new RecordLogger("test"), SforcePropertyDefinitions.INSTANCE.load(null, ""), null)
        {
            @Override
            public int getOptions()
            {
                return 2;
            }
        };
        // "ff" is 15·16 + 15 = 255, and "zz" is not hex, so it gives null.
        assertEquals(255L, LongConverter.getInstance().convert(hex, null, new DataValue(DataType.TinyInt, "ff"), 0, 0));
        assertNull(LongConverter.getInstance().convert(hex, null, new DataValue(DataType.TinyInt, "zz"), 0, 0));
        assertEquals(255.0, DoubleConverter.getInstance().convert(hex, null, new DataValue(DataType.TinyInt, "ff"), 0, 0));
        // The decimal result is expected as 255 with the scale argument set to -1.
        assertEquals(new BigDecimal(255), DecimalConverter.getInstance().convert(hex, null, new DataValue(DataType.TinyInt, "ff"), 0, -1));
        // BooleanConverter reads the TinyInt string "1" as TRUE under the same options.
        assertEquals(Boolean.TRUE, BooleanConverter.getInstance().convert(hex, null, new DataValue(DataType.TinyInt, "1"), 0, 0));
    }
}
