package com.ibm.fluidquery.sforcephoenix.api.metadata;

import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * A field (column) of a table: its name, its owner and its column type.
 */
public abstract class FieldMetadata
{
    protected final FieldContainer owner;

    protected String name;

    protected ColumnType type;

    protected FieldMetadata(FieldContainer owner, ColumnType type)
    {
        this.owner = owner;
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public FieldContainer getOwner()
    {
        return owner;
    }

    /** The table of the field. */
    public TableSource getTable()
    {
        return owner instanceof TableSource ? (TableSource) owner : null;
    }

    public ColumnType getType()
    {
        return type;
    }

    /** The column type; conditions convert their values with it. */
    public ColumnType getDataType()
    {
        return type;
    }

    /** The type's label, such as PICKLIST or TEXT. */
    public String getTypeName()
    {
        return type == null ? null : type.getLabel();
    }

    public boolean isGroupable()
    {
        return true;
    }
}
