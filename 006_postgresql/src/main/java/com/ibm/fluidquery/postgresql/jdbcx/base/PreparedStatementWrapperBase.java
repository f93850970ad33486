package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.PreparedStatement;

/** A prepared statement of a logical connection. */
public class PreparedStatementWrapperBase extends StatementWrapperBase {
	public PreparedStatementWrapperBase(BaseConnectionWrapper connectionWrapper, PreparedStatement statement) {
		super(connectionWrapper, statement);
	}
}
