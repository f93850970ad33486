package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Plain holder for one column's metadata. columnType is boxed and may be null.
 */
public class ColumnInfo 
{
	private static String footprint = "$Revision$";
    public String columnName;
    public Integer columnType;
    public String typeName;
    public String description;
}
