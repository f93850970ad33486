package com.ibm.fluidquery.sforcephoenix.api.data;

import com.ibm.fluidquery.sforcephoenix.api.type.DataType;

/**
 * One item of data a producer hands the converters: its type and its textual form.
 */
public abstract class DataItem
{
    protected final DataType type;

    protected DataItem(DataType type)
    {
        this.type = type;
    }

    public DataType getType()
    {
        return type;
    }

    /** Appends the item's textual form to the builder, in single quotes when quoted is set. */
    public abstract StringBuilder appendValue(StringBuilder sb, boolean quoted);

    @Override
    public String toString()
    {
        return appendValue(new StringBuilder(), false).toString();
    }
}
