package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column definition of a procedure's result or of a table in the data source: its name, its
 * position (index) and, for a column of several parts, its children.
 */
public abstract class SourceColumn
{
    protected String name;

    protected int index;

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public int getIndex()
    {
        return index;
    }

    /** The type name at the precision, or null when the definition gives none. */
    public abstract String getTypeName(int precision);

    public abstract int getChildCount();
}
