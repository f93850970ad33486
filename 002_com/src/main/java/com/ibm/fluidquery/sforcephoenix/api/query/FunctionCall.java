/*
 * Scalar function call node: it keeps the function name and the argument expressions, and it
 * dispatches to visitFunction. A visitor that cannot render the call throws there, so canBuild
 * returns false.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

/**
 * A call of a scalar SQL function in a condition; adapters cannot push it down.
 */
public class FunctionCall extends Expression
{
    private final String name;

    private final List<Expression> arguments;

    public FunctionCall(String name, List<Expression> arguments)
    {
        super(FUNCTION);
        this.name = name;
        // The arguments are copied, so later changes to the caller's list do not reach this node.
        this.arguments = new ArrayList<Expression>(arguments);
    }

    public String getName()
    {
        return name;
    }

    public List<Expression> getArguments()
    {
        return arguments;
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitFunction(this);
    }
}
