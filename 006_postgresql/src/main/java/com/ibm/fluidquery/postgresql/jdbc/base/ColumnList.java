/*
 * Keeps ColumnInfo entries in an ObjectList in the order they are added, so index 0 is the first
 * column added; getColumn casts each entry back to ColumnInfo.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.util.ObjectList;

public class ColumnList
{
	private static String footprint = "$Revision$";
    ObjectList columns;
    
    public ColumnList()
    {
        columns = new ObjectList();
    }
    
    
    public void addColumn(ColumnInfo ci)
    {
        columns.add(ci);
    }
    
    
    public ColumnInfo getColumn(int idx)
    {
        return (ColumnInfo)columns.get(idx);
    }
    
    
    public int getSize()
    {
        return columns.size();
    }

}
