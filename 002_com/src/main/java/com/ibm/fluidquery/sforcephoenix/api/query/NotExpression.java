/*
 * Base for NOT nodes; it passes the single negated operand to QueryWrapper.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

/**
 * NOT condition (type 20).
 */
public abstract class NotExpression extends QueryWrapper
{
    protected NotExpression(Expression operand)
    {
        super(NOT, operand);
    }
}
