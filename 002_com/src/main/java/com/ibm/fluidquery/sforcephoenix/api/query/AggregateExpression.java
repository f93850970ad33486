/*
 * Holds one select-list aggregate as a node of the expression tree. Its node type is always
 * AGGREGATE, and its function code picks which aggregate it is. A visitor dispatches it to
 * visitAggregate, which in the base visitor throws because an aggregate cannot appear in a
 * condition.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

/**
 * An aggregate of the select list: COUNT (71), SUM (72), MIN (73), MAX (74), AVG (75) over a
 * column, or over no column for COUNT(*).
 */
public class AggregateExpression extends QueryCondition
{
    public static final int COUNT = 71;
    public static final int SUM = 72;
    public static final int MIN = 73;
    public static final int MAX = 74;
    public static final int AVG = 75;

    private final int functionCode;

    /**
     * True for an aggregate over distinct values, such as COUNT(DISTINCT col).
     */
    private final boolean distinct;

    private final String alias;

    public AggregateExpression(int functionCode, Expression operand, boolean distinct, String alias)
    {
        super(AGGREGATE, operand);
        this.functionCode = functionCode;
        this.distinct = distinct;
        this.alias = alias;
    }

    public int getFunctionCode()
    {
        return functionCode;
    }

    public boolean isDistinct()
    {
        return distinct;
    }

    public String getAlias()
    {
        return alias;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitAggregate(this);
    }
}
