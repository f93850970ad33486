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
}
