/*
 * IN-list node: it passes the operand and the listed values to FunctionExpression, and it
 * dispatches to visitInList.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * operand IN (value, ...).
 */
public class InList extends FunctionExpression
{
    public InList(Expression operand, Object[] values)
    {
        super(IN, operand, values);
    }

    public Object[] getValues(Connection2 session, ColumnType type)
    {
        // Each value is converted to the internal form of the given type; a null type leaves the
        // values unchanged, in a new array.
        return evaluateArguments(session, type);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitInList(this);
    }
}
