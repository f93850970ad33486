package com.ibm.fluidquery.sforcephoenix.api.io;

import com.ibm.fluidquery.sforcephoenix.api.metadata.TableMetadata;

/**
 * The driver's access to the stored rows of one table (DriverInfo.createTableAccessor).
 */
public abstract class TableAccessor
{
    protected final TableMetadata table;

    protected TableAccessor(TableMetadata table)
    {
        this.table = table;
    }

    public TableMetadata getTable()
    {
        return table;
    }
}
