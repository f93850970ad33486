/*
 * Describes one column of a source table by name and position; it reports no type name and no
 * child columns.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

class ColumnDef extends com.ibm.fluidquery.sforcephoenix.api.metadata.SourceColumn
{   
    ColumnDef(String name, int ordinal)
    {
        setName(name);
        index = ordinal;
    }

    @Override
    public String getTypeName(int precision)
    {
        return null;
    }
    
    @Override
    public int getChildCount()
    {
        return 0;
    }
}
