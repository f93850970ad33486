package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column as a statement uses it: the field of the table it stands for.
 */
public class ColumnInfo
{
    protected final FieldMetadata field;

    public ColumnInfo(FieldMetadata field)
    {
        this.field = field;
    }

    public FieldMetadata getField()
    {
        return field;
    }

    public FieldMetadata getMetadata()
    {
        return field;
    }
}
