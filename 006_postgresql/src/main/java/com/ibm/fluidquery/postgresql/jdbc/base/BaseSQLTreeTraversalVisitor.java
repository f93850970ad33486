package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Told of each node a TreeWalker passes; returning false stops the walk.
 */
public interface BaseSQLTreeTraversalVisitor {
	boolean visitNode(ParseNode node, int depth) throws SQLException;
}
