package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A parameter of a procedure: its name, SQL type (java.sql.Types) and whether a call must give it.
 */
public class ProcedureParameter
{
    protected String name;

    protected int sqlType;

    protected boolean required;

    public ProcedureParameter(String name, int sqlType, boolean required)
    {
        this.name = name;
        this.sqlType = sqlType;
        this.required = required;
    }

    public String getName()
    {
        return name;
    }

    public int getSqlType()
    {
        return sqlType;
    }

    public boolean isRequired()
    {
        return required;
    }
}
