package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.CallableStatement;

/** A callable statement of a logical connection. */
public class CallableStatementWrapperBase extends PreparedStatementWrapperBase {
	public CallableStatementWrapperBase(BaseConnectionWrapper connectionWrapper, CallableStatement statement) {
		super(connectionWrapper, statement);
	}
}
