package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * The kind of a value the engine hands a converter (the producer's type) or asks of it (the
 * consumer's type).
 */
public enum DataType
{
    Boolean, Double, Float, Integer, Date, GUID, VarBinary, Binary, LongVarBinary, Blob, NVarChar,
    VarChar, VarCharIgnoreCase, LongVarChar, Char, Clob, Row, UDT, Tuple, Set, List, Map, Hierarchy,
    BigInt, Bit, Decimal, Numeric, Real, SmallInt, Time, TimeWithTimeZone, Timestamp,
    TimestampWithTimeZone, TinyInt, IntervalYearToMonth, IntervalMonth, IntervalYear,
    IntervalDayToHour, IntervalDay, IntervalHourToMinute, IntervalHour, IntervalDayToMinute,
    IntervalHourToSecond, IntervalMinuteToSecond, IntervalDayToSecond, IntervalSecond,
    IntervalMinute, JSON, Raw, Position, DEFAULT
}
