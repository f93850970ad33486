package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Walks a parse tree and tells its visitor of each node with its depth.
 */
public abstract class TreeWalker {
	protected int depth;
	protected BaseExceptions exceptions;
	private BaseSQLTreeTraversalVisitor visitor;

	public void setExceptions(BaseExceptions exceptions) {
		this.exceptions = exceptions;
	}

	public void setVisitor(BaseSQLTreeTraversalVisitor visitor) {
		this.visitor = visitor;
	}

	protected boolean notifyVisitor(ParseNode node, int depth) throws SQLException {
		return visitor.visitNode(node, depth);
	}

	public abstract boolean walk(ParseNode node) throws SQLException;
}
