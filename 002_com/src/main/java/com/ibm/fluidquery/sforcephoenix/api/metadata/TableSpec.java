package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.sforcephoenix.api.TableMetadata;

/**
 * A table as it occurs in a statement.
 */
public class TableSpec
{
    protected final TableMetadata table;

    public TableSpec(TableMetadata table)
    {
        this.table = table;
    }

    public TableMetadata getMetadata()
    {
        return table;
    }

    /** The adapter's own table object. */
    public TableMetadata getSource()
    {
        return table;
    }

    public TableMetadata getTable()
    {
        return table;
    }

    public String getName()
    {
        return table.getName();
    }
}
