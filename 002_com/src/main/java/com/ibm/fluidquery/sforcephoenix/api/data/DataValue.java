/*
 * Pairs a data type with a boxed value and writes that value as text through its own toString.
 */
package com.ibm.fluidquery.sforcephoenix.api.data;

import com.ibm.fluidquery.sforcephoenix.api.type.DataType;

/**
 * A data item that holds its value boxed (Integer, BigDecimal, String, BinaryValue,
 * TimestampValue ...).
 */
public class DataValue extends DataItem
{
    protected final Object value;

    public DataValue(DataType type, Object value)
    {
        super(type);
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    @Override
    public StringBuilder appendValue(StringBuilder sb, boolean quoted)
    {
        // A null value stays unquoted and prints as null; otherwise 42 with quoted set becomes
        // '42'.
        if (quoted && value != null)
        {
            return sb.append('\'').append(value).append('\'');
        }
        return sb.append(value);
    }
}
