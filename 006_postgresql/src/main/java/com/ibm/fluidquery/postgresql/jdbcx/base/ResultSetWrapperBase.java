/*
 * Holds a JDBC result set together with the statement wrapper that made it and its logical
 * connection's wrapper, as three final references set once at construction.
 */
package com.ibm.fluidquery.postgresql.jdbcx.base;

import java.sql.ResultSet;

/** A result set of a logical connection. */
public class ResultSetWrapperBase {
	public final StatementWrapperBase statementWrapper;
	public final ResultSet resultSet;
	public final BaseConnectionWrapper connectionWrapper;

	public ResultSetWrapperBase(StatementWrapperBase statementWrapper, ResultSet resultSet,
			BaseConnectionWrapper connectionWrapper) {
		this.statementWrapper = statementWrapper;
		this.resultSet = resultSet;
		this.connectionWrapper = connectionWrapper;
	}

	/**
	 * For a result set that has no statement wrapper, so statementWrapper is null.
	 */
	public ResultSetWrapperBase(ResultSet resultSet, BaseConnectionWrapper connectionWrapper) {
		this(null, resultSet, connectionWrapper);
	}
}
