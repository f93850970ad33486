package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.sforcephoenix.api.SchemaMetadata;

/**
 * A table whose columns an adapter reads and writes (DriverInfo.createTableAccessor).
 */
public abstract class TableMetadata extends TableSource
{
    protected TableMetadata(SchemaMetadata schema)
    {
        super(schema);
    }
}
