package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * A column of a write whose value identifies the related record through a relationship of the
 * table: the value is matched against the target column of the related table instead of its key.
 */
public class ReferenceColumn
{
    private final ColumnInstance column;

    private final ForeignKey relationship;

    private final ColumnInstance targetColumn;

    public ReferenceColumn(ColumnInstance column, ForeignKey relationship, ColumnInstance targetColumn)
    {
        this.column = column;
        this.relationship = relationship;
        this.targetColumn = targetColumn;
    }

    public ColumnInstance getColumn()
    {
        return column;
    }

    public ForeignKey getRelationship()
    {
        return relationship;
    }

    public ColumnInstance getTargetColumn()
    {
        return targetColumn;
    }
}
