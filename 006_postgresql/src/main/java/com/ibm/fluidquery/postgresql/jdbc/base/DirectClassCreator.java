/*
 * Implements the BaseClassCreator factory by calling each driver class's constructor with the
 * arguments it was given, keeping no state or cache of its own. Most methods return exactly the
 * named class. The prepared statement, statement and result set methods instead choose a failover
 * subclass whenever the connection's failoverMode is nonzero, so that choice is fixed when each
 * object is created. The wrapper methods build the pooled-connection layer by pairing each
 * underlying JDBC object with its connection wrapper. The exceptions methods build BaseExceptions
 * either from a resource bundle name or from an existing BaseMessages.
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
 * Creates driver objects directly through their constructors.
  */
public class DirectClassCreator implements BaseClassCreator {

  /**
   * Holds a revision keyword string that nothing in this class reads.
   */
  private static String footprint = "$Revision$";

/**
   * Method to create a new instance of class BaseConnection
   * @return newly created BaseConnection
   */
  @Override
  public BaseConnection newConnection(){
      // Uses the no-argument constructor, so nothing about the connection is configured here.
      return new BaseConnection ();
  }
  @Override
  public XAConnectionBase newXAConnection(XAConnectionParameters parameters, BaseConnection connection)
      throws SQLException {
         // Passes the given parameters and BaseConnection straight to the XAConnectionBase
         // constructor.
         return new XAConnectionBase (parameters,connection);
  }


  /**
  * Method to create a new instance of class BaseCallableStatement
  * @param conn connection that owns the statement
  * @param sql String containing SQL statement
  * @param type result set type
  * @param concur indicating concurrency
  * @param hold indicating if resultset needs to be held
  * @return the new statement
  * @throws SQLException
  */
  @Override
  public BaseCallableStatement
          newCallableStatement(BaseConnection conn, String sql, int type,
                               int concur, int hold) throws SQLException {

    // Type, concurrency and holdability are not checked here; they go to the BaseCallableStatement
    // constructor unchanged.
    return new BaseCallableStatement(conn, sql, type, concur, hold);
  }

  @Override
  public BasePoolableCallableStatement
      newPoolableCallableStatement(BaseCallableStatement stmt,
                                   Parameters parameters) {
    // The given statement object is handed to the poolable wrapper by reference, together with its
    // Parameters.
    return new BasePoolableCallableStatement(stmt, parameters);
  }

  @Override
  public BaseCallbleStatement newCallbleStatement(Connection connection) {
    // Unlike newCallableStatement, this takes a plain java.sql.Connection and no SQL text or
    // result set options.
    return new BaseCallbleStatement(connection);
  }

	@Override
	public BaseDatabaseMetaData newDatabaseMetaData(BaseConnection connection,
                                                  MetaDataInfo base) throws SQLException {

    // The MetaDataInfo is passed along with the connection to build the metadata object.
    return new BaseDatabaseMetaData(connection, base);
	}

  @Override
  public ParameterMetaDataBase newParameterMetaData(CachedRow cachedRow) {
    // Built from a single CachedRow; no connection is involved.
    return new ParameterMetaDataBase(cachedRow);
  }

  @Override
  public BasePreparedStatement newPreparedStatement(BaseConnection connection,
                                                    String sql, int type,
                                                    int concur,
                                                    int hold,
                                                    boolean command,
                                                    ExecutionOptions options,
                                                    String[] generatedColumnNames) throws
      SQLException {
    // A failoverMode of 0 selects the plain statement, and any other value selects
    // BasePreparedStatementFailover with identical arguments. Example: failoverMode 2 gives a
    // failover statement with the same SQL, options and generated column names.
    if(connection.failoverMode==0){
      return new BasePreparedStatement(connection, sql, type, concur, hold, command,options,generatedColumnNames);
    }
    else {
      return new BasePreparedStatementFailover(connection, sql, type, concur, hold, command,options,generatedColumnNames);
    }
  }

  @Override
  public BasePoolablePreparedStatement newPoolablePreparedStatement(BasePreparedStatement stmt,
                                                                Parameters parameters) {
    // Wraps an existing prepared statement by reference, together with its Parameters.
    return new BasePoolablePreparedStatement(stmt, parameters);
  }

  @Override
  public BaseResultSet newResultSet(BaseStatement2 ownerStatement,
                                     ExecutionOptions options,
                                       AbstractColumnCursor rowIter) throws SQLException{
    // The mode is read from the owning statement's connection, so a result set follows the
    // failover setting in force when it is created.
    if(ownerStatement.connection.failoverMode == 0){
      return new BaseResultSet(ownerStatement, options,rowIter);
    }
    else {
      return new BaseResultSetFailover(ownerStatement, options,rowIter);
    }

  }

  @Override
  public BaseResultSetMetaData newResultSetMetaData(Object metaData,BaseExceptions ex) {
    // metaData is typed as Object and passed to the constructor unchanged.
    return new BaseResultSetMetaData(metaData, ex);
  }

 @Override
 public BaseStatement2 newStatement(BaseConnection connection, int type, int concur,
                            int hold) throws SQLException {
   // The same failoverMode test as for prepared statements: 0 gives BaseStatement2, anything else
   // BaseStatementFailover.
   if(connection.failoverMode == 0){
     return new BaseStatement2(connection, type, concur, hold);
   }
   else {
     return new BaseStatementFailover(connection, type, concur, hold);
   }

 }

  @Override
  public CallableStatementWrapperBase newCallableStatementWrapper(BaseConnectionWrapper bcw,
                                                          CallableStatement statement){
       // Each wrapper method below pairs the connection wrapper with the JDBC object it wraps,
       // passed in by reference.
       return new CallableStatementWrapperBase(bcw,statement);
  }


  @Override
  public BaseConnectionWrapper newConnectionWrapper(BasePooledConnection pooledConnection,
                                                BaseExceptions exceptions){
     // The connection wrapper receives the pooled connection it belongs to and the exceptions
     // helper used for its errors.
     return new BaseConnectionWrapper(pooledConnection,exceptions);
  }


   @Override
   public DatabaseMetaDataWrapperBase newDatabaseMetaDataWrapper(DatabaseMetaData dm,
                                                             BaseConnectionWrapper connectionWrapper){
     // The metadata wrapper keeps a reference to the connection wrapper as well as to the wrapped
     // metadata.
     return new DatabaseMetaDataWrapperBase(dm,connectionWrapper);
  }

  @Override
  public BasePooledConnection newPooledConnection(BaseConnection bc){
    // Wraps an existing BaseConnection for pooling.
    return new BasePooledConnection(bc);
  }

  @Override
  public PreparedStatementWrapperBase newPreparedStatementWrapper(BaseConnectionWrapper bcw,
                                                              PreparedStatement preparedStatement){
    return new PreparedStatementWrapperBase(bcw,preparedStatement);
  }

  @Override
  public ResultSetWrapperBase newResultSetWrapper(StatementWrapperBase statementWrapper,
                                                          ResultSet resultSet,
                                                          BaseConnectionWrapper connectionWrapper) throws
      SQLException{
    // This overload links the result set to its statement wrapper as well as to the connection
    // wrapper.
    return new ResultSetWrapperBase(statementWrapper,resultSet,connectionWrapper);

  }

  @Override
  public ResultSetWrapperBase newResultSetWrapperWithoutStatement(ResultSet resultSet,
                                                          BaseConnectionWrapper connectionWrapper) throws
      SQLException{
    // Uses the two-argument constructor, so no statement wrapper is linked to the result set.
    return new ResultSetWrapperBase(resultSet,connectionWrapper);
  }

  @Override
  public StatementWrapperBase newStatementWrapper(BaseConnectionWrapper bcw,
                                              Statement stmtBase){
    return new StatementWrapperBase(bcw,stmtBase);
  }



  @Override
  public BaseExceptions newExceptions(String resourceBundleName) throws SQLException {
    // The only call is the constructor, so any SQLException declared here can only come from it.
    return new BaseExceptions(resourceBundleName);
  }

  @Override
  public BaseExceptions newExceptionsFromMessages(BaseMessages messages,
                                                  boolean preSId31Compat) throws SQLException {
    // Reuses an existing BaseMessages, and the preSId31Compat flag is forwarded unchanged.
    return new BaseExceptions(messages,preSId31Compat);
  }

}
