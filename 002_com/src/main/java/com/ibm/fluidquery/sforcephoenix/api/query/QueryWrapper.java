package com.ibm.fluidquery.sforcephoenix.api.query;

/**
 * A condition wrapped by an operator of one operand (NOT).
 */
public abstract class QueryWrapper extends QueryCondition
{
    protected QueryWrapper(int type, Expression inner)
    {
        super(type, inner);
    }

    public Expression getInner()
    {
        return getOperand();
    }
}
