package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The rows of a SparkSQL result: the driver statement that made them (implStatement) and its
 * JDBC connection.
 */
public abstract class ResultSetBase extends AbstractColumnCursor {
	/** 0 a query result, other values a metadata result. */
	public int type;
	public StatementBase implStatement;
	public BaseConnection baseConnection;

	public void setImplStatement(StatementBase statement) {
		implStatement = statement;
		if (statement != null && statement.connection != null) {
			connection = statement.connection;
			baseConnection = statement.connection.jdbcConnection;
			if (exceptions == null)
				exceptions = statement.connection.exceptions;
		}
	}

	@Override
	public void close() throws SQLException {
	}
}
