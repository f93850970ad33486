package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Describes one result column: its name, java.sql.Types code, type name and description. Drivers
 * with more detail extend it.
 */
public class ColumnInfo 
{
	private static String footprint = "$Revision$";
    public String columnName;
    public Integer columnType;
    public String typeName;
    public String description;
    /** The class getObject gives for this column where its type's class is not it; null otherwise. */
    public String className;

    public ColumnInfo() {
    }

    public ColumnInfo(String columnName, int columnType, String typeName) {
        this.columnName = columnName;
        this.columnType = columnType;
        this.typeName = typeName;
    }

    public String getLabel() {
        return columnName;
    }

    public int getPrecision() {
        return 0;
    }

    public int getScale() {
        return 0;
    }

    /** A ResultSetMetaData nullability constant. */
    public int getNullable() {
        return 2;
    }

    public String getTableName() {
        return "";
    }

    public String getSchemaName() {
        return "";
    }

    public boolean isAutoIncrement() {
        return false;
    }
}
