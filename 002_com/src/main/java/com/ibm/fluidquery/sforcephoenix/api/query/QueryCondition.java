package com.ibm.fluidquery.sforcephoenix.api.query;

/**
 * A condition over one operand (a column, or another condition).
 */
public abstract class QueryCondition extends Expression
{
    private final Expression operand;

    protected QueryCondition(int type, Expression operand)
    {
        super(type);
        this.operand = operand;
    }

    public Expression getOperand()
    {
        return operand;
    }
}
