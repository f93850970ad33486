package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A procedure the data source offers to CALL: its name, its parameters (loaded on demand, see
 * Connection2.loadProcedureParameters) and the columns of its result.
 */
public class Procedure
{
    protected String name;

    private ProcedureParameter[] parameters;

    private ProcedureColumn[] columns = new ProcedureColumn[0];

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /** The parameters, or null before they are loaded. */
    public ProcedureParameter[] getParameters()
    {
        return parameters;
    }

    public void setParameters(ProcedureParameter[] parameters)
    {
        this.parameters = parameters;
    }

    public ProcedureColumn[] getColumns()
    {
        return columns;
    }

    public void setColumns(ProcedureColumn[] columns)
    {
        this.columns = columns;
    }
}
