/*
 * AND node of the expression tree: it is always built with type AND, and a visitor handles it in
 * visitConjunction.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

public class Conjunction extends CompoundExpression
{
    public Conjunction(List<Expression> operands)
    {
        super(AND, operands);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitConjunction(this);
    }
}
