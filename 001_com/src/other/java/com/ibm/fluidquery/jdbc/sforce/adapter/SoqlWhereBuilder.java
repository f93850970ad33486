package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionContext;
import com.ibm.fluidquery.phoenix6_00_0307.api.ConversionException;
import com.ibm.fluidquery.phoenix6_00_0307.api.metadata.TableMetadata;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.And;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Comparison;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Expression;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.ExpressionVisitor;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Field;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.In;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.IsNotNull;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.IsNull;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Noop;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Not;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Or;
import com.ibm.fluidquery.phoenix6_00_0307.api.query.Table;

/**
 * {@link ExpressionVisitor} implementation that converts the expression to a
 * SOQL WHERE clause, using the associated {@link ConversionContext} to create
 * values.
 *
 */
public class SoqlWhereBuilder extends ExpressionVisitor {
    static String revision = "$Revision: #4 $";
    private final StringBuilder whereClause;
    private final ConversionContext context;

    /**
     * Held true while a Field renders its child, so a Field nested inside another gets no schema
     * prefix.
     */
    private boolean qualifyColumns;

    /**
     * Renders the specified expression as a SOQL WHERE clause fragment.
     *
     * @param expression
     *            The expression to render.
     *
     * @return The generated fragment.
     */
    final String renderExpression(Expression expression) throws ConversionException {
		// Output accumulates across calls. reset() must run between queries or the earlier
		// fragment stays in front.
		expression.accept(this);
		return this.whereClause.toString();
	}

    /**
     * Resets this instance for a new query.
     */
    public void reset() {
	this.whereClause.setLength(0);
    }

    /**
     * Initializes a new instance of {@link SoqlWhereBuilder}.
     *
     * @param context
     *            The {@link ConversionContext} used to create values.
     */
    SoqlWhereBuilder(ConversionContext context) {
	this.whereClause = new StringBuilder();
	this.context = context;
    }

    /**
     * Visits a <i>And</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitAnd(And expression) throws ConversionException {
	boolean isFirst = true;

	for (int i = 0, n = expression.size(); i < n; i++) {
	    if (isFirst == false) {
		this.whereClause.append(" AND ");
	    }

	    Expression child = expression.get(i);
	    // Every child is parenthesised so a nested OR keeps its grouping. And(A, Or(B, C)) renders
	    // as "(A) AND ((B) OR (C))". An empty And appends nothing.
	    this.whereClause.append("(");
	    child.accept(this);
	    this.whereClause.append(")");

	    isFirst = false;
	}
    }

    /**
     * Visits a <i>Or</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitOr(Or expression) throws ConversionException {
	boolean isFirst = true;
	((ConnectorConfig)this.context).setQualifyColumns(false);

	for (int i = 0; i < expression.size(); i++) {
	    if (isFirst == false) {
		this.whereClause.append(" OR ");
	    }

	    Expression child = expression.get(i);
	    this.whereClause.append("(");
	    child.accept(this);
	    this.whereClause.append(")");

	    isFirst = false;
	}
    }

    /**
     * Visits a <i>Binary Comparison</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitComparison(Comparison expression) throws ConversionException {
	Expression lHand = expression.getLeft();
	lHand.accept(this);

	String symbol = operatorSymbol(expression.getOperator());
	this.whereClause.append(symbol);

	// The left operand must be a column whose metadata is a ValueType. The right value is
	// converted to that column's Java type and written by the type, which handles quoting.
	ValueType type = (ValueType) lHand.getColumn().getMetadata();
	Class<?> javaType = type.getJavaType();

	Object value = expression.getValue(this.context, javaType);
	type.appendValue(this.whereClause, value);
    }

    /**
     * Visits a <i>In</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitIn(In expression) throws ConversionException {
	Expression lHand = expression.getField();

	lHand.accept(this);

	ValueType type = (ValueType) lHand.getColumn().getMetadata();
	this.whereClause.append(" IN (");

	Object[] values = expression.getValues(this.context, type.getJavaType());

	// An empty value list renders as IN (null), so the parentheses are never empty.
	if (values.length == 0) {
	    this.whereClause.append("null");
	} else {
	    boolean isFirst = true;
	    for (Object value : values) {
		if (isFirst == false) {
		    this.whereClause.append(",");
		}

		type.appendValue(this.whereClause, value);
		isFirst = false;
	    }
	}

	this.whereClause.append(")");
    }

    /**
     * Visits a <i>IsNull</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitIsNull(IsNull expression) throws ConversionException {
	Expression lHand = expression.getField();

	lHand.accept(this);
	// SOQL tests nulls with = null and != null rather than IS NULL.
	this.whereClause.append(" = null");
    }

    /**
     * Visits a <i>Not</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitNot(Not expression) throws ConversionException {
	((ConnectorConfig)this.context).setQualifyColumns(false);

	// The operand is wrapped so NOT covers all of it, as in NOT ((A) AND (B)).
	this.whereClause.append("NOT (");

	Expression operand = expression.getExpression();
	operand.accept(this);

	this.whereClause.append(")");
    }

    /**
     * Maps an expression operator to a symbol. For example <i>Greater Than</i>
     * to <code>"&gt;"</code>
     *
     * @param operator
     *            The operator code.
     *
     * @return The symbol, or null for an unknown operator.
     */
    private static String operatorSymbol(int operator) {
	// Codes 21 to 27 map to the symbols below, each padded with spaces. Any other code returns
	// null.
	String symbol = null;

	switch (operator) {
	case 21:
	    symbol = " = ";
	    break;
	case 22:
	    symbol = " >= ";
	    break;
	case 23:
	    symbol = " > ";
	    break;
	case 24:
	    symbol = " < ";
	    break;
	case 25:
	    symbol = " <= ";
	    break;
	case 26:
	    symbol = " != ";
	    break;
	case 27:
	    symbol = " LIKE ";
	    break;
	}

	return symbol;
    }

    /**
     * Visits a <i>Field</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitField(Field expression) throws ConversionException {
	TableInfo tableInfo = (TableInfo) expression.getTable().getMetadata();

	// Example: schema SF, table Account, column Name renders "SF.Account.Name". The flag is
	// cleared on exit, so the next top-level field gets the schema prefix again.
	if (this.qualifyColumns == false) {
	    this.whereClause.append(tableInfo.getSchema().getName());
	    this.whereClause.append(".");
	    this.qualifyColumns = true;
	}

	this.whereClause.append(tableInfo.getName());
	this.whereClause.append(".");

	Expression child = expression.getExpression();
	child.accept(this);

	this.qualifyColumns = false;
    }

    /**
     * Visits a <i>Table</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitTable(Table expression) throws ConversionException {
	TableMetadata metadata = expression.getColumn().getMetadata();

	this.whereClause.append(metadata.getName());
    }

    /**
     * Visits a <i>IsNotNull</i> expression.
     *
     * @param expression
     *            The expression to visit.
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitIsNotNull(IsNotNull expression) throws ConversionException {
	Expression lHand = expression.getField();

	lHand.accept(this);
	// Same null syntax as visitIsNull.
	this.whereClause.append(" != null");
    }

    /**
     * This is a special-case such that nothing is done.
     *
     * @param expression
     *            The expression to visit (which must be a {@link Noop}).
     *
     * @throws ConversionException
     *             any rendering error.
     */
    @Override
    public void visitNoop(Noop expression) throws ConversionException {
	// Do nothing.
    }
}
