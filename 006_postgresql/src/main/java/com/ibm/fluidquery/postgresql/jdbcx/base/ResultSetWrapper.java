/*
 * Default result set wrapper that only hands its arguments to the base class; one constructor also
 * takes the owning statement wrapper, the other omits it.
 */
package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.ResultSet;

/** The result set wrapper made by the default creator. */
public class ResultSetWrapper extends ResultSetWrapperBase {
	public ResultSetWrapper(StatementWrapperBase statementWrapper, ResultSet resultSet,
			BaseConnectionWrapper connectionWrapper) {
		super(statementWrapper, resultSet, connectionWrapper);
	}

	public ResultSetWrapper(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
		super(resultSet, connectionWrapper);
	}
}
