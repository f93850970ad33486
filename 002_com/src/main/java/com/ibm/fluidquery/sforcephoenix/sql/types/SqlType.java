package com.ibm.fluidquery.sforcephoenix.sql.types;

/**
 * The SQL type (java.sql.Types) of an expression of a statement.
 */
public class SqlType
{
    public final int sqlType;

    public SqlType(int sqlType)
    {
        this.sqlType = sqlType;
    }
}
