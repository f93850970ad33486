/*
 * Ties a field to the query table it occurs in; getName reads the field's name on each call, so a
 * later rename of the field shows through.
 */
package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column of a table occurring in a statement.
 */
public class ColumnSpec extends ColumnInfo
{
    protected final Query table;

    public ColumnSpec(Query table, FieldMetadata field)
    {
        super(field);
        this.table = table;
    }

    public FieldMetadata getColumnMetadata()
    {
        return field;
    }

    public String getName()
    {
        return field.getName();
    }

    public Query getTable()
    {
        return table;
    }
}
