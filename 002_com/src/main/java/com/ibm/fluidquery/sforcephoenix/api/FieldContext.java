package com.ibm.fluidquery.sforcephoenix.api;

import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldContainer;
import com.ibm.fluidquery.sforcephoenix.api.metadata.FieldMetadata;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * A field with what value conversion needs of it: its length and scale (and whether it takes nulls).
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

    /** Whether the field takes null values: its type's answer unless the source tells of the field. */
    public boolean isNullable()
    {
        return type == null || type.isNullable();
    }

    /** The format of the field's text values: one of SqlTypeKind's or a pattern; null for the SQL defaults. */
    public String getFormat()
    {
        return null;
    }

    /** Whether a value that does not match the field's format reads as null instead of failing. */
    public boolean isNullOnError()
    {
        return false;
    }

    /** Whether conversion errors of the field's values read as null. */
    public boolean isLenient()
    {
        return false;
    }

    /** The field whose format and leniency this one follows: the field itself unless it is nested in another. */
    public FieldContext getParent()
    {
        return this;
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
