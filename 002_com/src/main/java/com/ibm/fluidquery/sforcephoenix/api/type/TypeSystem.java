package com.ibm.fluidquery.sforcephoenix.api.type;

/**
 * The column types of a driver, looked up by the type name its data source uses.
 */
public abstract class TypeSystem
{
    public abstract ColumnType lookup(String name);

    public abstract ColumnType getColumn(int id);
}
