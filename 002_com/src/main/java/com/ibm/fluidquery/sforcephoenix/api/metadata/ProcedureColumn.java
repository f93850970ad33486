/*
 * Holds the description of one result column of a procedure as plain mutable state. The
 * constructor fixes the SQL type and starts the display name equal to the name, and setters adjust
 * the rest afterwards.
 */
package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column of the result of a procedure: its name and display name, SQL type (java.sql.Types),
 * precision, scale and nullability.
 */
public class ProcedureColumn
{
    protected String name;

    protected String displayName;

    protected int sqlType;

    protected int precision;

    /**
     * Boxed so that null can mean no scale was given; it stays null until setScale is called.
     */
    protected Integer scale;

    /**
     * Columns count as nullable unless a caller clears this.
     */
    protected boolean nullable = true;

    public ProcedureColumn(String name, int sqlType)
    {
        this.name = name;
        this.displayName = name;
        this.sqlType = sqlType;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public int getPrecision()
    {
        return precision;
    }

    public void setPrecision(int precision)
    {
        this.precision = precision;
    }

    public Integer getScale()
    {
        return scale;
    }

    public void setScale(Integer scale)
    {
        this.scale = scale;
    }

    public boolean isNullable()
    {
        return nullable;
    }

    public void setNullable(boolean nullable)
    {
        this.nullable = nullable;
    }
}
