package com.ibm.fluidquery.sforcephoenix.api.core;

import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;

/**
 * A node of a statement's plan that reads one table.
 */
public class QueryNode
{
    private final Query table;

    public QueryNode(Query table)
    {
        this.table = table;
    }

    public Query getTable()
    {
        return table;
    }
}
