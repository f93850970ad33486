package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The result set used when a failover mode is set; it reads like the plain one.
 */
public class BaseResultSetFailover extends BaseResultSet {
	public BaseResultSetFailover(BaseStatement2 statement, ExecutionOptions columns, AbstractColumnCursor cursor)
			throws SQLException {
		super(statement, columns, cursor);
	}
}
