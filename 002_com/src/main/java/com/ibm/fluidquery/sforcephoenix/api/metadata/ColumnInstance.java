package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column of a statement's table with its position in the table and in the table's key (-1 when
 * it is no key column).
 */
public class ColumnInstance extends ColumnSpec
{
    private final int index;

    private final int keyPosition;

    public ColumnInstance(Query table, FieldMetadata field, int index, int keyPosition)
    {
        super(table, field);
        this.index = index;
        this.keyPosition = keyPosition;
    }

    public int getIndex()
    {
        return index;
    }

    public int getKeyPosition()
    {
        return keyPosition;
    }
}
