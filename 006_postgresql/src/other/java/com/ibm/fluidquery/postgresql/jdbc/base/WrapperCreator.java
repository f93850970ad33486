/*
 * Builds the same kinds of wrappers through reflection: each method loads the class named in one
 * of the static fields, creates it with its no-argument constructor, then hands the arguments to
 * its init or initWithoutStatement method. Any exception while loading or creating the class is
 * caught and the method returns null, so callers must check for null.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.jdbcx.base.BaseConnectionWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.ResultSetWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.StatementWrapperBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class WrapperCreator extends ReflectiveClassCreator
{
	private static String footprint = "$Revision$";
     
    /**
     * These names are package-visible and not final, so code in this package can change which
     * classes are created; each named class needs a public no-argument constructor and must be a
     * subtype of the type it is cast to, or null is returned.
     */
    static String statementWrapperClass = "com.ibm.fluidquery.postgresql.jdbcx.base.BaseStatementWrapper40WithFinalize";
    static String resultSetWrapperClass = "com.ibm.fluidquery.postgresql.jdbcx.base.BaseResultSetWrapper40WithFinalize";
    static String metaDataWrapperClass = "com.ibm.fluidquery.postgresql.jdbcx.base.BaseDatabaseMetaDataWrapper40WithFinalize";
 
    @Override
    public DatabaseMetaDataWrapperBase newDatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connWrapper)
    {
        DatabaseMetaDataWrapperBase newB = null;
        
        try 
        {
            newB = (DatabaseMetaDataWrapperBase) Class.forName(metaDataWrapperClass).newInstance();
            // init runs inside the try, so an exception from it is caught as well and the object
            // created before it is still returned.
            newB.init(metaData, connWrapper);
        }
        catch(Exception e) 
        {
        }
        
        return newB;
    }
    
    @Override
    public ResultSetWrapperBase newResultSetWrapper(StatementWrapperBase stmtWrapper, ResultSet resultSet, BaseConnectionWrapper connWrapper) throws SQLException
    {
        ResultSetWrapperBase newB = null;
        
        try 
        {
            newB = (ResultSetWrapperBase) Class.forName(resultSetWrapperClass).newInstance();
        }
        catch(Exception e) 
        {
        }
        
        // init runs outside the try here, so an SQLException it throws reaches the caller; the
        // null check skips init when creation failed.
        if (newB != null)
            newB.init(stmtWrapper, resultSet, connWrapper);
        return newB;
    }
    
    
    @Override
    public ResultSetWrapperBase newResultSetWrapperWithoutStatement(ResultSet resultSet, BaseConnectionWrapper connWrapper) throws SQLException
    {
        ResultSetWrapperBase newB = null;
        
        try 
        {
            newB = (ResultSetWrapperBase) Class.forName(resultSetWrapperClass).newInstance();
        }
        catch(Exception e) 
        {
        }
        
        if (newB != null)
            newB.initWithoutStatement(resultSet, connWrapper);
        return newB;
    }
    
    
    @Override
    public StatementWrapperBase newStatementWrapper(BaseConnectionWrapper connWrapper, Statement stmt) {
        
        StatementWrapperBase newB = null;
        
        try 
        {
            newB = (StatementWrapperBase) Class.forName(statementWrapperClass).newInstance();
            // As with the metadata wrapper, an exception from init is caught and the already
            // created object is returned.
            newB.init(connWrapper, stmt);
        }
        catch(Exception e) 
        {
        }
        
        return newB;
        
    }

}
