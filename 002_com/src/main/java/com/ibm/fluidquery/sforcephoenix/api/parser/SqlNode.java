package com.ibm.fluidquery.sforcephoenix.api.parser;

/**
 * A node of a parsed statement that the SQL layer hands to an adapter (such as the items of an
 * ORDER BY): its operands, and the select-list column it refers to.
 */
public abstract class SqlNode
{
    private final SqlNode[] operands;

    protected SqlNode(SqlNode... operands)
    {
        this.operands = operands;
    }

    public SqlNode[] getOperands()
    {
        return operands;
    }

    /** The index of the table column the node refers to, or -1. */
    public int getColumnIndex()
    {
        return -1;
    }
}
