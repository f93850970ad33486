/*
 * Base of the AND and OR nodes, whose operands are kept in the QueryGroup list.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.List;

/**
 * AND (type 28) or OR (type 29) of two or more conditions.
 */
public abstract class CompoundExpression extends QueryGroup
{
    protected CompoundExpression(int type, List<Expression> operands)
    {
        super(type, operands);
    }

    public int getOperandCount()
    {
        return size();
    }

    public Expression getOperand(int i)
    {
        return get(i);
    }

    /**
     * Gives the same values as getOperandCount and getOperand; both pairs read the one QueryGroup
     * list.
     */
    public int getChildCount()
    {
        return size();
    }

    public Expression getChild(int i)
    {
        return get(i);
    }
}
