/*
 * Binds BaseStatementFactory, unchanged, to a PostgreSQL connection; all statement behaviour comes
 * from the base class.
 */
package com.ibm.fluidquery.postgresql.jdbc.postcore;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatementFactory;

/**
 * Statement factory of a PostgreSQL connection.
 */
public class PostgresStatementFactory extends BaseStatementFactory {
	public PostgresStatementFactory(AbstractPostgresConnection connection) {
		super(connection);
	}
}
