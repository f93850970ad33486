package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.Statement;

/** The statement wrapper made by the default creator. */
public class StatementWrapper extends StatementWrapperBase {
	public StatementWrapper(BaseConnectionWrapper connectionWrapper, Statement statement) {
		super(connectionWrapper, statement);
	}
}
