package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A schema as statements see it: its tables, each as the table of a statement (Query), and its
 * procedures.
 */
public abstract class Schema
{
    public abstract int getTableCount();

    public abstract Query getTable(int i);

    /** The named table (case ignored), or null. */
    public abstract Query findTable(String name);

    /** The named procedure (case ignored), or null. */
    public abstract Procedure findProcedure(String name);
}
