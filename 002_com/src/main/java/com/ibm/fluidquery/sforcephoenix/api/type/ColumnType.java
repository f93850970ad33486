package com.ibm.fluidquery.sforcephoenix.api.type;

import java.math.BigDecimal;
import java.sql.Types;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;

/**
 * One column type of a type system: its id, names, SQL type, value converter, precision and
 * scale limits, and flags (nullable, case sensitive, auto-increment) that a driver may change
 * when it configures the type.
 */
public class ColumnType
{
    private final ColumnTypes<?> types;

    private final TypeDescriptor descriptor;

    protected boolean nullable = true;

    protected boolean caseSensitive;

    protected boolean autoIncrement;

    protected ColumnType(ColumnTypes<?> types, TypeDescriptor descriptor)
    {
        this.types = types;
        this.descriptor = descriptor;
        this.caseSensitive = isString() && descriptor.textOptions != null && descriptor.textOptions.isCaseSensitive();
    }

    public ColumnTypes<?> getTypes()
    {
        return types;
    }

    public int getTypeId()
    {
        return descriptor.id;
    }

    /** The data source's name of the type. */
    public String getName()
    {
        return descriptor.name;
    }

    /** The type's name in SQL and DDL. */
    public String getLabel()
    {
        return descriptor.label;
    }

    public TypeDescriptor.Kind getKind()
    {
        return descriptor.kind;
    }

    public int getSqlType()
    {
        return descriptor.sqlType;
    }

    /** The JDBC type (java.sql.Types) of the type's values as the SQL layer hands them out. */
    public int getJdbcType()
    {
        return sqlTypeOf(descriptor.kind);
    }

    public TypeConverter getConverter()
    {
        return descriptor.converter;
    }

    /** The length of a string or binary type, the precision of a number or temporal type. */
    public int getDefaultPrecision()
    {
        return descriptor.precision;
    }

    public int getPrecision()
    {
        return descriptor.precision;
    }

    public Integer getMinScale()
    {
        return null;
    }

    public Integer getMaxScale()
    {
        return null;
    }

    public int getDefaultScale()
    {
        return descriptor.scale;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public boolean isCaseSensitive()
    {
        return caseSensitive;
    }

    public boolean isAutoIncrement()
    {
        return autoIncrement;
    }

    /** Whether a column of this type may be created. */
    public boolean isCreatable()
    {
        return true;
    }

    public boolean isString()
    {
        return descriptor.kind == TypeDescriptor.Kind.STRING || descriptor.kind == TypeDescriptor.Kind.LONG_STRING;
    }

    /**
     * A value from a statement (a literal or a bound parameter) in this type's internal form:
     * String, Boolean, Integer, Double, BigDecimal, TimestampValue (DATE and TIMESTAMP),
     * TimeValue or BinaryValue. Text is parsed the way SQL writes such literals.
     */
    public Object toInternal(Object value)
    {
        if (value == null)
            return null;
        switch (descriptor.kind)
        {
        case BOOLEAN:
            if (value instanceof Boolean)
                return value;
            if (value instanceof Number)
                return ((Number) value).intValue() != 0;
            String b = value.toString().trim();
            return b.equalsIgnoreCase("true") || b.equals("1") || b.equalsIgnoreCase("t");
        case INTEGER:
            return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : Integer.valueOf(value.toString().trim());
        case DOUBLE:
            return value instanceof Number ? Double.valueOf(((Number) value).doubleValue()) : Double.valueOf(value.toString().trim());
        case DECIMAL:
            return value instanceof BigDecimal ? value : new BigDecimal(value.toString().trim());
        case DATE:
            if (value instanceof TimestampValue)
                return value;
            LocalDate d = value instanceof java.sql.Date ? ((java.sql.Date) value).toLocalDate()
                : value instanceof java.util.Date ? new java.sql.Date(((java.util.Date) value).getTime()).toLocalDate()
                : LocalDate.parse(value.toString().trim().substring(0, 10));
            return new TimestampValue(d.atStartOfDay().toEpochSecond(ZoneOffset.UTC), 0, 0);
        case TIMESTAMP:
            if (value instanceof TimestampValue)
                return value;
            java.sql.Timestamp ts = value instanceof java.sql.Timestamp ? (java.sql.Timestamp) value
                : value instanceof java.util.Date ? new java.sql.Timestamp(((java.util.Date) value).getTime())
                : java.sql.Timestamp.valueOf(value.toString().trim());
            return new TimestampValue(Math.floorDiv(ts.getTime(), 1000L), ts.getNanos(), 0);
        case TIME:
            if (value instanceof TimeValue)
                return value;
            LocalTime t = value instanceof java.sql.Time ? ((java.sql.Time) value).toLocalTime() : LocalTime.parse(value.toString().trim());
            return new TimeValue(t.toSecondOfDay(), t.getNano(), 0);
        case BINARY:
            return value instanceof BinaryValue ? value
                : new BinaryValue(value instanceof byte[] ? (byte[]) value : parseHex(value.toString().trim()));
        default:
            return value instanceof byte[] ? new String((byte[]) value) : value.toString();
        }
    }

    @Override
    public String toString()
    {
        return descriptor.label;
    }

    private static byte[] parseHex(String text)
    {
        if (text.length() >= 3 && (text.charAt(0) == 'X' || text.charAt(0) == 'x') && text.charAt(1) == '\'' && text.endsWith("'"))
            text = text.substring(2, text.length() - 1);
        return java.util.HexFormat.of().parseHex(text);
    }

    static int sqlTypeOf(TypeDescriptor.Kind kind)
    {
        switch (kind)
        {
        case LONG_STRING: return Types.LONGVARCHAR;
        case BOOLEAN: return Types.BOOLEAN;
        case INTEGER: return Types.INTEGER;
        case DOUBLE: return Types.DOUBLE;
        case DECIMAL: return Types.DECIMAL;
        case DATE: return Types.DATE;
        case TIME: return Types.TIME;
        case TIMESTAMP: return Types.TIMESTAMP;
        case BINARY: return Types.LONGVARBINARY;
        default: return Types.VARCHAR;
        }
    }
}
