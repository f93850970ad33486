/*
 * IS NOT NULL test on one operand: it is built with type IS_NOT_NULL and dispatched to
 * visitIsNotNull.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

public class IsNotNull extends QueryCondition
{
    public IsNotNull(Expression operand)
    {
        super(IS_NOT_NULL, operand);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitIsNotNull(this);
    }
}
