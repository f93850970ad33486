/*
 * Declares the factory methods that the JDBC base classes call instead of constructors, so an
 * implementation of this interface decides which concrete classes the driver hands out.
 * BaseConnection reaches it through ConnectionFactory.creator to create statements, prepared and
 * callable statements, and database metadata. The wrapper methods each take a connection wrapper
 * together with the object to wrap, and the exception methods build BaseExceptions.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.jdbcx.base.BaseConnectionWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.BasePooledConnection;
import com.ibm.fluidquery.postgresql.jdbcx.base.CallableStatementWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.PreparedStatementWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.ResultSetWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.StatementWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.XAConnectionBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.XAConnectionParameters;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Creates every JDBC object of the framework (ConnectionFactory.creator).
 */
public interface BaseClassCreator {
	/**
	 * A BaseConnection starts closed; statements can be created on it only after open succeeds.
	 */
	BaseConnection newConnection();

	XAConnectionBase newXAConnection(XAConnectionParameters parameters, BaseConnection connection) throws SQLException;

	/**
	 * BaseConnection.prepareCall passes the SQL still in escape form; the BaseCallableStatement
	 * constructor translates it.
	 */
	BaseCallableStatement newCallableStatement(BaseConnection conn, String sql, int type, int concur, int hold)
			throws SQLException;

	BasePoolableCallableStatement newPoolableCallableStatement(BaseCallableStatement stmt, Parameters parameters);

	BaseCallbleStatement newCallbleStatement(Connection connection);

	/**
	 * BaseConnection.getMetaData sets base.connection to the implementation before calling this.
	 */
	BaseDatabaseMetaData newDatabaseMetaData(BaseConnection connection, MetaDataInfo base) throws SQLException;

	ParameterMetaDataBase newParameterMetaData(CachedRow cachedRow);

	/**
	 * BaseConnection passes command false and null options. generatedColumnNames carries the names
	 * given to prepareStatement(sql, String[]) and is null on its other paths.
	 */
	BasePreparedStatement newPreparedStatement(BaseConnection connection, String sql, int type, int concur, int hold,
			boolean command, ExecutionOptions options, String[] generatedColumnNames) throws SQLException;

	BasePoolablePreparedStatement newPoolablePreparedStatement(BasePreparedStatement stmt, Parameters parameters);

	BaseResultSet newResultSet(BaseStatement2 ownerStatement, ExecutionOptions options, AbstractColumnCursor rowIter)
			throws SQLException;

	BaseResultSetMetaData newResultSetMetaData(Object metaData, BaseExceptions ex);

	BaseStatement2 newStatement(BaseConnection connection, int type, int concur, int hold) throws SQLException;

	CallableStatementWrapperBase newCallableStatementWrapper(BaseConnectionWrapper bcw, CallableStatement statement);

	BaseConnectionWrapper newConnectionWrapper(BasePooledConnection pooledConnection, BaseExceptions exceptions);

	DatabaseMetaDataWrapperBase newDatabaseMetaDataWrapper(DatabaseMetaData dm, BaseConnectionWrapper connectionWrapper);

	BasePooledConnection newPooledConnection(BaseConnection bc);

	PreparedStatementWrapperBase newPreparedStatementWrapper(BaseConnectionWrapper bcw,
			PreparedStatement preparedStatement);

	ResultSetWrapperBase newResultSetWrapper(StatementWrapperBase statementWrapper, ResultSet resultSet,
			BaseConnectionWrapper connectionWrapper) throws SQLException;

	ResultSetWrapperBase newResultSetWrapperWithoutStatement(ResultSet resultSet, BaseConnectionWrapper connectionWrapper)
			throws SQLException;

	StatementWrapperBase newStatementWrapper(BaseConnectionWrapper bcw, Statement stmtBase);

	BaseExceptions newExceptions(String resourceBundleName) throws SQLException;

	BaseExceptions newExceptionsFromMessages(BaseMessages messages, boolean preSId31Compat) throws SQLException;
}
