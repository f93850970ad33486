package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A procedure whose result columns the driver defines by column definitions.
 */
public class SourceTable extends Procedure
{
    private SourceColumn[] columnDefinitions = new SourceColumn[0];

    public SourceColumn[] getColumnDefinitions()
    {
        return columnDefinitions;
    }

    public void setColumnDefinitions(SourceColumn[] definitions)
    {
        this.columnDefinitions = definitions;
    }
}
