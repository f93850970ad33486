package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;

/**
 * A condition that tests its column operand against a list of values (type 30: operand IN
 * (values)); the readers use its values as keys.
 */
public abstract class FunctionExpression extends QueryCondition
{
    private final Object[] arguments;

    protected FunctionExpression(int type, Expression operand, Object[] arguments)
    {
        super(type, operand);
        this.arguments = arguments.clone();
    }

    /** The values in the internal form of the given column type. */
    public Object[] evaluateArguments(Connection2 session, ColumnType type)
    {
        Object[] values = new Object[arguments.length];
        for (int i = 0; i < values.length; i++)
            values[i] = type == null ? arguments[i] : type.toInternal(arguments[i]);
        return values;
    }
}
