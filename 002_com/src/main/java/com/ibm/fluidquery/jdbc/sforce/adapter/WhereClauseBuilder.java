package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.query.ColumnReference;
import com.ibm.fluidquery.sforcephoenix.api.query.Comparison;
import com.ibm.fluidquery.sforcephoenix.api.query.Conjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Disjunction;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.query.FunctionCall;
import com.ibm.fluidquery.sforcephoenix.api.query.InList;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNotNull;
import com.ibm.fluidquery.sforcephoenix.api.query.IsNull;
import com.ibm.fluidquery.sforcephoenix.api.query.Negation;
import com.ibm.fluidquery.sforcephoenix.api.query.ReferenceTraversal;

/**
 * Renders a search expression as a SOQL filter clause.
 */
public class WhereClauseBuilder extends ExpressionVisitor {
	static String footprint = "$Revision$";

	static final String OP_EQ = " = ";
	static final String OP_GTE = " >= ";
	static final String OP_GT = " > ";
	static final String OP_LT = " < ";
	static final String OP_LTE = " <= ";
	static final String OP_NE = " != ";
	static final String OP_LIKE = " LIKE ";

	/**
	 * Buffer where the filter expression is built.
	 */
	private final StringBuilder sql = new StringBuilder();

	/**
	 * Cleared once an expression that is not simple has been seen.
	 * Initialized as if there's nothing extra.
	 */
	private boolean simpleExpression = true;

    /**
     * Set to true once we've written a table qualifier, so that it is
     * written only once for a chain of references.
     */
    private boolean qualifierWritten;

    /**
     * Standard session for the connection.
     */
	private final Connection2 session;

	/**
	 * Processes the given search expression and returns a generated where clause.
	 * @param expr The search expression, as constructed by the translator.
	 * @return A WHERE clause, which may be an empty string. This is NOT a SOQL
	 * statement.
	 * @throws DriverException if the expression cannot be rendered.
	 */
	String render(Expression expr) throws DriverException {
		// Output is appended to whatever the buffer already holds, so call clear() before
		// rendering a second expression with the same builder.
		expr.accept(this);
		return sql.toString();
	}

	/**
	 * Tests an expression to see if it is composed solely of standard expressions
	 * supported by the default driver rendering (this), or if any "complex" expressions
	 * are present.
	 * <p>A "complex" expression is an IN list, a negation, a reference traversal
	 * or a function call.</p>
	 * @param expr The expression to examine.
	 * @return false if the expression is or contains a complex node. True otherwise.
	 */
	boolean isSimple(Expression expr) {
		// This runs the full visit, so it also appends text to the buffer and may turn off PK
		// chunking on the session, the same as render does.
		expr.accept(this);
		return simpleExpression;
	}

	/**
	 * Resets the expression builder to allow the rendering of another expression.
	 */
	public void clear() {
		// Only the text is emptied; simpleExpression and qualifierWritten keep their current
		// values.
		sql.setLength(0);
	}

	/**
	 * Standard constructor
	 * @param session the standard session
	 */
	WhereClauseBuilder(Connection2 session) {
		this.session = session;
	}

	@Override
	public void visitConjunction(Conjunction expr) throws DriverException {
		// render a SOQL conjunction ("where clause") from a DRS expression
		boolean isFirst = true;
		// Each child is wrapped in parentheses so that text a child adds itself, such as the extra
		// null test from visitComparison, stays inside its own operand. With no children nothing
		// is written.
		int cnt = expr.getChildCount();
		for(int i = 0; i < cnt; i++) {
			if (!isFirst) {
				sql.append(" AND ");
			}
			Expression child = expr.getChild(i);

			sql.append("(");
			child.accept(this);
			sql.append(")");

			isFirst = false;
		}
	}

	/**
	 * Generates SOQL from a Disjunction expression.
	 */
	@Override
	public void visitDisjunction(Disjunction expr) throws DriverException {
		
		// Disable pk chunking for disjunction
		((SfSession)session).setPkChunking(false);

		//
		//	OR always gets parentheses around each operand.
		//
		boolean first = true;
		// The session must be an SfSession for the cast above. PK chunking stays off on the
		// session after this call; nothing here turns it back on.
		for (int i = 0; i < expr.getChildCount(); ++i) {
			if (!first) {
				sql.append(" OR ");
			}
			Expression child = expr.getChild(i);

			sql.append("(");
			child.accept(this);
			sql.append(")");

			first = false;
		}
	}

	@Override
	public void visitComparison(Comparison node) throws DriverException {
		Expression lhsNode = node.getOperand();
		lhsNode.accept(this);
		String operator = operatorSymbol(node.getOperator());
		sql.append(operator);

		// The value is converted to the operand column's type and written by that column's
		// metadata.
		ColumnMetadata meta = (ColumnMetadata)lhsNode.getColumn().getMetadata();
		Object value = node.getValue(session, meta.getType());
		meta.appendLiteral(sql, value);

		//	Add a not-null test to != comparisons, and to < and <=
		//	comparisons when the column type asks for it.
		if( OP_NE.equals(operator) ||
			(OP_LT.equals(operator) || OP_LTE.equals(operator)) && meta.getType().isString() ) {
				// Example: for a string column C and operator <, the text becomes C < literal AND
				// C!=null. Because && binds tighter than ||, the string test applies only to < and
				// <=, while != always gets the null test.
				sql.append(" AND ");
				lhsNode.accept(this);
				sql.append("!=null");
		}
	}

	@Override
	public void visitInList(InList node) throws DriverException {
		Expression lhsNode = node.getOperand();
		lhsNode.accept(this);

		ColumnMetadata meta = (ColumnMetadata)lhsNode.getColumn().getMetadata();
		sql.append(" IN (");
		Object[]values = node.getValues(session, meta.getType());
		// An empty list renders as IN (null), so the parentheses are never empty.
		if( values.length == 0 ) {
			sql.append("null");
		} else {
			boolean first = true;
			for(Object value : values) {
				if (!first) {
					sql.append(",");
				}
				meta.appendLiteral(sql, value);
				first = false;
			}
		}
		sql.append(")");

		simpleExpression = false;
	}

	@Override
	public void visitIsNull(IsNull node) throws DriverException {
		Expression lhsNode = node.getOperand();
		lhsNode.accept(this);
		// SOQL tests for null with = null and != null rather than IS NULL.
		sql.append(" = null");
	}

	@Override
	public void visitNegation(Negation node) throws DriverException {
		// Disable pk chunking for negation
		((SfSession)session).setPkChunking(false);
		// "NOT(" expression ")"
		sql.append("NOT (");
		Expression child = node.getOperand();
		child.accept(this);
		sql.append(")");

		simpleExpression = false;
	}

	/**
	 * Maps a comparison operator code to its text, with a space on each side. Any code outside 21
	 * to 27 returns null.
	 */
	private static String operatorSymbol(int type) {
		switch(type) {
		case Expression.EQ:
			return OP_EQ;
		case Expression.GE:
			return OP_GTE;
		case Expression.GT:
			return OP_GT;
		case Expression.LT:
			return OP_LT;
		case Expression.LE:
			return OP_LTE;
		case Expression.NE:
			return OP_NE;
		case Expression.LIKE:
			return OP_LIKE;
		default:
			return null;
		}
	}

	@Override
	public void visitTraversal(ReferenceTraversal node) throws DriverException {
		//	need to convert Type.Field to a single identifier
		SforceReference ref = (SforceReference)node.getRelationship().getTarget();
		// In a chain of traversals only the outermost one writes the table name, because nested
		// ones see the flag already set. Example: two traversals over table T give T.R1.R2.field.
		if (!qualifierWritten) {
			sql.append(ref.getParent().getTable());
			sql.append(".");
			qualifierWritten = true;
		}
		sql.append(ref.getSforceName());
		sql.append(".");
		Expression fieldRef = node.getOperand();
		fieldRef.accept(this);

		// Reset after the operand is written, so the next separate traversal in the same clause
		// writes its own table qualifier.
		qualifierWritten = false;

		simpleExpression = false;
	}

	@Override
	public void visitColumn(ColumnReference node) throws DriverException {
		//	Simply write out the field expression
		sql.append(((SfSession)session).fieldExpression( node.getColumn().getMetadata()));
	}

	@Override
	public void visitIsNotNull(IsNotNull node) throws DriverException {
		Expression lhsNode = node.getOperand();
		lhsNode.accept(this);
		sql.append(" != null");
	}

	/**
	 * Function calls write no text; they only mark the expression as not simple.
	 */
	@Override
	public void visitFunction(FunctionCall node) throws DriverException {
		//	Function calls are never simple expressions.
		simpleExpression = false;
	}

};
