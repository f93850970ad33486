/*
 * Concrete NOT node: NotExpression supplies the NOT type, and a visitor handles it in
 * visitNegation.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

public class Negation extends NotExpression
{
    public Negation(Expression operand)
    {
        super(operand);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitNegation(this);
    }
}
