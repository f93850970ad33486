/*
 * Builds driver objects such as connections, statements, result sets, metadata, pooled-connection
 * wrappers and exception factories. Each factory loads a fixed class name with Class.forName,
 * calls its no-arg constructor, casts the result and then usually calls an init method with the
 * factory's arguments. Class names live in static string fields. Plain statements, prepared
 * statements and result sets each choose between a plain class and a ForFailover class from the
 * connection's failoverMode. Factories differ in where init runs: outside the try, its
 * SQLException reaches the caller; inside, it is swallowed and the constructed object is still
 * returned. The class has no instance fields, so each call stands alone.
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
 * Creates driver objects by loading their "40" implementation classes
 * through reflection. An object whose class cannot be loaded or
 * instantiated is returned as null.
 */
public class ReflectiveClassCreator
    implements BaseClassCreator {

  private static String footprint = "$Revision$";

  /**
   * These names are handed to Class.forName on every factory call and no Class object is cached. A
   * name that does not resolve, or whose class does not implement the type its factory casts to,
   * makes that factory return null.
   */
  private static String statementWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseStatementWrapper40";
  private static String callableStatementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseCallableStatement40";
  private static String poolableCallableStatementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseCallableStatementPoolable40";
  /**
   * newCallbleStatement loads this name and newCallableStatement loads callableStatementClassName,
   * so the two spellings name different classes and neither can replace the other.
   */
  private static String callbleStatementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseCallbleStatement40";
  private static String connectionClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection40";
  private static String databaseMetaDataClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseDatabaseMetaData40";
  private static String parameterMetaDataClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseParameterMetaData40";
  private static String preparedStatementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BasePreparedStatement40";
  private static String xaConnectionClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseXAConnection40";
  private static String preparedStatementWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BasePreparedStatementWrapper40";
  private static String resultSetWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseResultSetWrapper40";
  private static String pooledConnectionClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BasePooledConnection40";
  private static String databaseMetaDataWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseDatabaseMetaDataWrapper40";
  private static String connectionWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseConnectionWrapper40";
  private static String callableStatementWrapperClassName =
      "com.ibm.fluidquery.postgresql.jdbcx.base.BaseCallableStatementWrapper40";
  private static String statementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement40";
  private static String resultSetMetaDataClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseResultSetMetaData40";
  private static String resultSetClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseResultSet40";
  private static String poolablePreparedStatementClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BasePreparedStatementPoolable40";
  /**
   * Read by both newExceptions and newExceptionsFromMessages, so changing it changes the class
   * that both exception factories produce.
   */
  private static String exceptionsClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions40";

  /**
   * Used instead of statementClassName when the connection's failoverMode is nonzero. The two
   * ForFailover names below pair the same way with the prepared statement and result set names.
   */
  private static String statementFailoverClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement40ForFailover";

  private static String preparedStatementFailoverClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BasePreparedStatement40ForFailover";

  private static String resultSetFailoverClassName =
      "com.ibm.fluidquery.postgresql.jdbc.base.BaseResultSet40ForFailover";

  /**
   * Each method loads its class by name on every call, and newInstance needs a public no-arg
   * constructor. Any Exception from loading or construction is swallowed and null is returned, so
   * callers must check for null. Errors raised while loading or initializing a class, such as
   * linkage errors, are not Exceptions and still propagate.
   */
  @Override
  public BaseConnection newConnection() {
    // No init method is called here, so the connection comes back exactly as its no-arg
    // constructor left it, and any setup falls to the caller.
    BaseConnection newConnection = null;
    try {
      // A loaded class that does not implement BaseConnection throws ClassCastException on this
      // cast. The catch absorbs that too, so a wrong class and a missing class both end as null.
      newConnection = (BaseConnection)Class.forName(connectionClassName).
                      newInstance();
    }
    catch (Exception e) {}
    return newConnection;
  }

  @Override
  public XAConnectionBase newXAConnection(XAConnectionParameters parameters,
                                          BaseConnection connection) throws
      SQLException {
    XAConnectionBase xaConnection = null;
    try {
      xaConnection = (XAConnectionBase)Class.forName(xaConnectionClassName).
                     newInstance();
    }
    catch (Exception e) {}
    // Initialization runs outside the try, so its SQLException reaches the caller. Null here only
    // means the class could not be created.
    if (xaConnection != null)
      xaConnection.initXAConnection(parameters, connection);
    return xaConnection;
  }

  @Override
  public BaseCallableStatement newCallableStatement(BaseConnection conn,
      String sql, int type, int concur, int hold) throws SQLException {
    BaseCallableStatement callStmt = null;
    try {
      callStmt = (BaseCallableStatement)Class.forName(callableStatementClassName).
                 newInstance();
    }
    catch (Exception e) {}
    // As in newXAConnection, an init failure propagates, and null only means loading failed.
    if (callStmt != null)
      callStmt.initCallableStatement(conn, sql, type, concur, hold);
    return callStmt;
  }

  @Override
  public BasePoolableCallableStatement
      newPoolableCallableStatement(BaseCallableStatement stmt,
                                   Parameters parameters) {
    BasePoolableCallableStatement callStmt = null;
    try {
      callStmt = (BasePoolableCallableStatement)Class.forName(
          poolableCallableStatementClassName).newInstance();
    }
    catch (Exception e) {}
    // initPoolableCallableStatement runs outside the try. Because this method declares no
    // SQLException, only unchecked exceptions can come from it, and those reach the caller.
    if (callStmt != null)
      callStmt.initPoolableCallableStatement(stmt, parameters);
    return callStmt;
  }

  @Override
  public BaseCallbleStatement newCallbleStatement(Connection connection) {
    BaseCallbleStatement newStatement = null;
    try {
      newStatement = (BaseCallbleStatement)Class.forName(
          callbleStatementClassName).newInstance();
      // Here setConnection runs inside the try, so any Exception it throws is swallowed as well.
      newStatement.setConnection(connection);

    }
    catch (Exception e) {}
    // newStatement is assigned before setConnection runs, so if setConnection throws, the catch
    // leaves it set and the statement is returned without its connection.
    return newStatement;
  }

  @Override
  public BaseDatabaseMetaData newDatabaseMetaData(BaseConnection connection,
      MetaDataInfo metaDataInfo) {
    BaseDatabaseMetaData newDm = null;
    try {
      newDm = (BaseDatabaseMetaData)Class.forName(databaseMetaDataClassName).
              newInstance();
      // As in newCallbleStatement, the object is assigned before this init, so a throwing
      // initDatabaseMetaData still yields the constructed object rather than null.
      newDm.initDatabaseMetaData(connection, metaDataInfo);

    }
    catch (Exception e) {}
    return newDm;
  }

  @Override
  public ParameterMetaDataBase newParameterMetaData(CachedRow cachedRow) {
    ParameterMetaDataBase newObj = null;
    try {
      newObj = (ParameterMetaDataBase)Class.forName(parameterMetaDataClassName).
               newInstance();
      // The same order applies here: a failing initParameterMetaData still returns the constructed
      // object, not null.
      newObj.initParameterMetaData(cachedRow);
    }
    catch (Exception e) {}
    return newObj;
  }

  @Override
  public BasePreparedStatement newPreparedStatement(BaseConnection connection,
      String sql, int type, int concur, int hold,
      boolean command, ExecutionOptions opts, String[] generatedKeysColumnNames) throws
      SQLException {
    BasePreparedStatement newStatement = null;
    try {
      // failoverMode 0 selects the plain class, and any other value selects the ForFailover class.
      // DirectClassCreator makes the same choice. A null connection throws NullPointerException
      // inside the try, which is caught, so the method returns null.
      if (connection.failoverMode == 0) {
        newStatement = (BasePreparedStatement)Class.forName(
            preparedStatementClassName).newInstance();
      }
      else {
        newStatement = (BasePreparedStatement)Class.forName(
            preparedStatementFailoverClassName).newInstance();
      }
    }
    catch (Exception e) {}
    // Initialization is outside the try, so its SQLException reaches the caller.
    if (newStatement != null)
      newStatement.initPreparedStatement(connection, sql, type, concur, hold,
                                      command, opts, generatedKeysColumnNames);
    return newStatement;
  }


  @Override
  public BasePoolablePreparedStatement newPoolablePreparedStatement(
      BasePreparedStatement stmt,
      Parameters parameters) {
    BasePoolablePreparedStatement newStatement = null;
    try {
      newStatement = (BasePoolablePreparedStatement)Class.forName(
          poolablePreparedStatementClassName).newInstance();
      // Initialization sits inside the try, so its exceptions are swallowed along with loading
      // failures.
      newStatement.initPoolablePreparedStatement(stmt, parameters);
    }
    catch (Exception e) {}

    // Because init ran inside the try, a non-null result does not prove that
    // initPoolablePreparedStatement completed.
    return newStatement;
  }

  @Override
  public BaseResultSet newResultSet(BaseStatement2 ownerStatement,
                                    ExecutionOptions options,
                                    AbstractColumnCursor rowIter) throws
      SQLException {
    BaseResultSet newResultSet = null;

    try {
      // The same failover choice as newPreparedStatement, keyed on the owning statement's
      // connection. A null statement or connection leads to null being returned.
      if (ownerStatement.connection.failoverMode == 0) {
        newResultSet =
            (BaseResultSet)Class.forName(resultSetClassName).newInstance();
      }
      else {
        newResultSet =
            (BaseResultSet)Class.forName(resultSetFailoverClassName).newInstance();
      }
    }
    catch (Exception e) {}
    // initResultSet runs outside the try, so its SQLException reaches the caller. It is skipped
    // only when loading failed or the failover lookup threw.
    if (newResultSet != null)
      newResultSet.initResultSet(ownerStatement, options, rowIter);
    return newResultSet;
  }

  @Override
  public BaseResultSetMetaData newResultSetMetaData(Object metaData,
      BaseExceptions ex) {
    BaseResultSetMetaData newResultSetMetaData = null;
    try {
      newResultSetMetaData = (BaseResultSetMetaData)Class.forName(
          resultSetMetaDataClassName).newInstance();
      // Init sits inside the try, so if initResultSetMetaData throws, the caller still receives
      // the constructed metadata object.
      newResultSetMetaData.initResultSetMetaData(metaData, ex);

    }
    catch (Exception e) {}
    return newResultSetMetaData;

  }

  @Override
  public BaseStatement2 newStatement(BaseConnection connection, int type, int concur,
                                    int resultSetHoldability) throws SQLException {
    BaseStatement2 newStatement = null;
    try {
      // The same failover choice as newPreparedStatement. A null connection leads to null being
      // returned.
      if (connection.failoverMode == 0) {
        newStatement = (BaseStatement2)Class.forName(statementClassName).newInstance();
      }
      else {
        newStatement = (BaseStatement2)Class.forName(statementFailoverClassName).newInstance();
      }
    }
    catch (Exception e) {}
    // Initialization is outside the try. The fifth argument is always false from this creator.
    if (newStatement != null)
      newStatement.initStatement(connection, type, concur, resultSetHoldability, false);
    return newStatement;
  }

  @Override
  public CallableStatementWrapperBase newCallableStatementWrapper(BaseConnectionWrapper bcw,
      CallableStatement statement) {
    CallableStatementWrapperBase callableStmtBase = null;
    try{
      callableStmtBase =  (CallableStatementWrapperBase)Class.forName(
          callableStatementWrapperClassName).newInstance();
      // The wrapper factories all initialize inside the try, so an init failure is swallowed too.
      callableStmtBase.initCallableStatementWrapper(bcw,statement);
    }
    catch (Exception e) {}
    // If initCallableStatementWrapper throws, the catch keeps the already assigned wrapper, and it
    // is returned rather than null.
    return callableStmtBase;
  }

  @Override
  public BaseConnectionWrapper newConnectionWrapper(BasePooledConnection pooledConnection,
                                                BaseExceptions exceptions) {

    BaseConnectionWrapper connection = null;
    try{
      connection = (BaseConnectionWrapper)Class.forName(
          connectionWrapperClassName).newInstance();
      // The wrapper is tied to the given pooled connection and exceptions factory. A failure in
      // this init still returns the constructed wrapper.
      connection.initConnectionWrapper(pooledConnection,exceptions);
    }
    catch (Exception e) {}
    return connection;
  }

  @Override
  public DatabaseMetaDataWrapperBase newDatabaseMetaDataWrapper(DatabaseMetaData dm,
      BaseConnectionWrapper connectionWrapper) {
    DatabaseMetaDataWrapperBase dmwb = null;
    try{
      dmwb = (DatabaseMetaDataWrapperBase)Class.forName(
          databaseMetaDataWrapperClassName).newInstance();
      // An exception from initDatabaseMetaDataWrapper is swallowed, and the constructed wrapper is
      // still returned.
      dmwb.initDatabaseMetaDataWrapper(dm,connectionWrapper);
    }
    catch (Exception e) {}
    return dmwb;
  }

   @Override
   public BasePooledConnection newPooledConnection(BaseConnection bc) {
    BasePooledConnection bpc = null;
    try{
      bpc = (BasePooledConnection)Class.forName(
          pooledConnectionClassName).newInstance();
      // The pooled connection wraps bc. If initPooledConnection throws, bpc is already set and is
      // returned anyway.
      bpc.initPooledConnection(bc);          }
    catch (Exception e) {}
    return bpc;
  }

  @Override
  public PreparedStatementWrapperBase newPreparedStatementWrapper(BaseConnectionWrapper bcw,
  PreparedStatement preparedStatement){
     PreparedStatementWrapperBase pswb = null;
     try{
       pswb = (PreparedStatementWrapperBase)Class.forName(
          preparedStatementWrapperClassName).newInstance();
        // As with the other wrappers built inside the try, a throwing initPreparedStatementWrapper
        // leaves pswb set and returned.
        pswb.initPreparedStatementWrapper(bcw,preparedStatement);
     }
    catch (Exception e) {}
     return pswb;
   }

   @Override
   public ResultSetWrapperBase newResultSetWrapper(StatementWrapperBase statementWrapper,
                                                          ResultSet resultSet,
                                                          BaseConnectionWrapper connectionWrapper) throws
       SQLException{

     ResultSetWrapperBase rswb = null;
    try{
      rswb = (ResultSetWrapperBase)Class.forName(
          resultSetWrapperClassName).newInstance();
    }
    catch (Exception e) {}
    // Unlike the wrapper factories above, init here runs outside the try. An SQLException from
    // initResultSetWrapper reaches the caller, and null signals only a load failure.
    if (rswb != null)
      rswb.initResultSetWrapper(statementWrapper,resultSet,connectionWrapper);
    return rswb;
   }

  @Override
  public ResultSetWrapperBase newResultSetWrapperWithoutStatement(ResultSet resultSet,
                                                                  BaseConnectionWrapper
                                                                  connectionWrapper) throws
      SQLException {
    ResultSetWrapperBase rswb = null;
    try {
      // Loads the same class as newResultSetWrapper and differs only in the init call, which takes
      // no statement.
      rswb = (ResultSetWrapperBase)Class.forName(
          resultSetWrapperClassName).newInstance();
    }
    catch (Exception e) {}
    // Init stays outside the try as in newResultSetWrapper, so its SQLException propagates.
    if (rswb != null)
      rswb.initResultSetWrapperWithoutStatement(resultSet, connectionWrapper);
    return rswb;
  }


  @Override
  public StatementWrapperBase newStatementWrapper(BaseConnectionWrapper bcw,Statement stmtBase){
     StatementWrapperBase swb = null;
     try{
       swb = (StatementWrapperBase)Class.forName(statementWrapperClassName).newInstance();
       // An exception from initStatementWrapper is swallowed, and swb is returned as constructed.
       swb.initStatementWrapper(bcw,stmtBase);
     }
     catch(Exception e) {}
     return swb;

   }

  @Override
  public BaseExceptions newExceptions(String resourceBundleName) throws SQLException {
    BaseExceptions exceptions = null;
    try {
      exceptions = (BaseExceptions)Class.forName(exceptionsClassName).newInstance();
    }
    catch (Exception e) {}
    // init runs outside the try, so its SQLException reaches the caller.
    if (exceptions != null) {
      exceptions.init(resourceBundleName);
    }
    return exceptions;
  }

    @Override
    public BaseExceptions newExceptionsFromMessages(BaseMessages messages,
                                                    boolean preSid31Compat) {
      BaseExceptions exceptions = null;
      try{
        // Shares exceptionsClassName with newExceptions. Here initialization sits inside the try,
        // so its exceptions are swallowed.
        exceptions = (BaseExceptions)Class.forName(exceptionsClassName).newInstance();
        exceptions.initFromMessages(messages, preSid31Compat);
      }
      catch(Exception e){}

      // Unlike newExceptions, this can return a non-null object whose initFromMessages did not
      // complete, because the catch swallows init failures after assignment.
      return exceptions;
    }

}
