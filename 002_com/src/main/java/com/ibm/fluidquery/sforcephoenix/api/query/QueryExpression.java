package com.ibm.fluidquery.sforcephoenix.api.query;

/**
 * A node of a query's search condition as the readers see it: only its kind (the node type code
 * of Expression).
 */
public abstract class QueryExpression
{
    public abstract int getKind();
}
