/*
 * OR node of the expression tree: it is always built with type OR, and a visitor handles it in
 * visitDisjunction.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

public class Disjunction extends CompoundExpression
{
    public Disjunction(List<Expression> operands)
    {
        super(OR, operands);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitDisjunction(this);
    }
}
