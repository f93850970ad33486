/*
 * Pairs a JDBC statement with the wrapper of the logical connection it belongs to; both references
 * are final and set once.
 */
package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.Statement;

/** A statement of a logical connection. */
public class StatementWrapperBase {
	public final BaseConnectionWrapper connectionWrapper;
	public final Statement statement;

	public StatementWrapperBase(BaseConnectionWrapper connectionWrapper, Statement statement) {
		this.connectionWrapper = connectionWrapper;
		this.statement = statement;
	}
}
