package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * Compares two parse trees: the same node types and texts in the same shape.
 */
public class NodeMatcher {
	public boolean matches(ParseNode a, ParseNode b, BaseExceptions exceptions) throws SQLException {
		if (a == b)
			return true;
		if (a == null || b == null || a.type != b.type)
			return false;
		if (a.text == null ? b.text != null : !a.text.equals(b.text))
			return false;
		ParseNode x = a.firstChild, y = b.firstChild;
		while (x != null && y != null) {
			if (!matches(x, y, exceptions))
				return false;
			x = x.nextSibling;
			y = y.nextSibling;
		}
		return x == null && y == null;
	}
}
