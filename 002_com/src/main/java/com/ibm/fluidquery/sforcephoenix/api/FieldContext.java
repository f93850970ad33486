package com.ibm.fluidquery.sforcephoenix.api;

import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * A field with what value conversion needs of it: its length and scale.
 */
public abstract class FieldContext extends FieldMetadata
{
    protected FieldContext(FieldContainer owner, ColumnType type)
    {
        super(owner, type);
    }

    public int getMaxLength()
    {
        return type == null ? 0 : type.getPrecision();
    }

    public int getScale()
    {
        return 0;
    }

    /** The pattern (SimpleDateFormat) text values of the field are read with, or null for the JDBC forms. */
    public String getDateFormat()
    {
        return null;
    }

    /** Whether the field names a date pattern of its own: only that pattern is then tried. */
    public boolean hasDateFormatOption()
    {
        return getDateFormat() != null;
    }

    /** Whether the field's values are in the JDBC forms (it names no pattern). */
    public boolean isJdbcFormat()
    {
        return getDateFormat() == null;
    }
}
