package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * operand OP value, where OP is one of the comparison codes 21 to 27 and value a literal (or the
 * value bound to a parameter) of the statement.
 */
public class Comparison extends QueryCondition
{
    private final Object value;

    public Comparison(int operator, Expression operand, Object value)
    {
        super(operator, operand);
        this.value = value;
    }

    public int getOperator()
    {
        return getType();
    }

    /** The value in the internal form of the given column type. */
    public Object getValue(Connection2 session, ColumnType type)
    {
        return type == null ? value : type.toInternal(value);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitComparison(this);
    }
}
