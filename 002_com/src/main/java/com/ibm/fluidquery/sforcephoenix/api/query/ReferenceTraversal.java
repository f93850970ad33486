package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;

/**
 * A column reached from the query's table through a relationship (Table.Relationship.Field); the
 * operand is the column (or the next traversal) in the related table.
 */
public class ReferenceTraversal extends QueryCondition
{
    private final ForeignKey relationship;

    public ReferenceTraversal(ForeignKey relationship, Expression operand)
    {
        super(TRAVERSAL, operand);
        this.relationship = relationship;
    }

    public ForeignKey getRelationship()
    {
        return relationship;
    }

    @Override
    public ColumnInstance getColumn()
    {
        return getOperand().getColumn();
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitTraversal(this);
    }
}
