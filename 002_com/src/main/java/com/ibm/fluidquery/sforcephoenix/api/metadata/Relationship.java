package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A relationship of the model: the key of the child table that refers to the parent table, with
 * the reference that defines it.
 */
public class Relationship
{
    private final TargetModel model;

    private final String parentTable;

    private final String childTable;

    private final ForeignKey key;

    private final TableReference reference;

    public Relationship(TargetModel model, String parentTable, String childTable, ForeignKey key, TableReference reference)
    {
        this.model = model;
        this.parentTable = parentTable;
        this.childTable = childTable;
        this.key = key;
        this.reference = reference;
    }

    public TargetModel getModel()
    {
        return model;
    }

    public String getParentTable()
    {
        return parentTable;
    }

    public String getChildTable()
    {
        return childTable;
    }

    public ForeignKey getKey()
    {
        return key;
    }

    public TableReference getReference()
    {
        return reference;
    }
}
