/*
 * IS NULL test on one operand: it is built with type IS_NULL and dispatched to visitIsNull.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;

public class IsNull extends QueryCondition
{
    public IsNull(Expression operand)
    {
        super(IS_NULL, operand);
    }

    @Override
    public void accept(ExpressionVisitor visitor) throws DriverException
    {
        visitor.visitIsNull(this);
    }
}
