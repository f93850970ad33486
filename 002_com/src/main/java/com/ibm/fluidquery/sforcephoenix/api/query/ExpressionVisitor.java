package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;

/**
 * Walks a search condition; an adapter's visitor renders it in the data source's query language
 * (DriverInfo.createExpressionVisitor).
 */
public abstract class ExpressionVisitor
{
    /**
     * Whether this visitor can render the condition: a node it cannot render raises a
     * DriverException during the walk.
     */
    public boolean canBuild(Expression expr)
    {
        try
        {
            expr.accept(this);
            return true;
        }
        catch (DriverException e)
        {
            return false;
        }
    }

    public abstract void visitColumn(ColumnReference node) throws DriverException;

    public abstract void visitComparison(Comparison node) throws DriverException;

    public abstract void visitConjunction(Conjunction expr) throws DriverException;

    public abstract void visitDisjunction(Disjunction expr) throws DriverException;

    public abstract void visitFunction(FunctionCall node) throws DriverException;

    public abstract void visitInList(InList node) throws DriverException;

    public abstract void visitIsNotNull(IsNotNull node) throws DriverException;

    public abstract void visitIsNull(IsNull node) throws DriverException;

    public abstract void visitNegation(Negation node) throws DriverException;

    public abstract void visitTraversal(ReferenceTraversal node) throws DriverException;

    /** Aggregates belong to the select list, not to a condition. */
    public void visitAggregate(AggregateExpression node) throws DriverException
    {
        throw ErrorFactory.create(9936, "An aggregate cannot be used in a condition.");
    }
}
