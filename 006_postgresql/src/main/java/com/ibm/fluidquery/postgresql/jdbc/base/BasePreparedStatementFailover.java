package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.SQLException;

/**
 * The prepared statement used when a failover mode is set; it runs like the plain one.
 */
public class BasePreparedStatementFailover extends BasePreparedStatement {
	public BasePreparedStatementFailover(BaseConnection connection, String sql, int type, int concur, int hold,
			boolean command, ExecutionOptions options, String[] generatedColumnNames) throws SQLException {
		super(connection, sql, type, concur, hold, command, options, generatedColumnNames);
	}
}
