/*
 * Builds the metadata, result set and statement wrappers by calling their constructors directly,
 * overriding these four factory methods of DirectClassCreator. ConnectionFactory chooses this
 * creator in its static initializer unless the DDTEK.includeFinalizers system property equals
 * FALSE, ignoring case. newConnection, which ConnectionFactory calls on the creator, comes from
 * the superclass.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.postgresql.jdbcx.base.BaseConnectionWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.DatabaseMetaDataWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.DatabaseMetaDataWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.ResultSetWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.ResultSetWrapperBase;
import com.ibm.fluidquery.postgresql.jdbcx.base.StatementWrapper;
import com.ibm.fluidquery.postgresql.jdbcx.base.StatementWrapperBase;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DefaultWrapperCreator extends DirectClassCreator
{
	private static String footprint = "$Revision$";
    @Override
    public DatabaseMetaDataWrapperBase newDatabaseMetaDataWrapper(DatabaseMetaData metaData, BaseConnectionWrapper connWrapper)
    {
        return new DatabaseMetaDataWrapper(metaData, connWrapper);
    }
    
    
    @Override
    public ResultSetWrapperBase newResultSetWrapper(StatementWrapperBase stmtWrapper, ResultSet resultSet, BaseConnectionWrapper connWrapper) throws SQLException
    {
        // Keeps the statement wrapper passed in; newResultSetWrapperWithoutStatement uses the
        // two-argument constructor for result sets that have no statement.
        return new ResultSetWrapper(stmtWrapper, resultSet, connWrapper);
    }
    
    
    @Override
    public ResultSetWrapperBase newResultSetWrapperWithoutStatement(ResultSet resultSet, BaseConnectionWrapper connWrapper) throws SQLException
    {
        return new ResultSetWrapper(resultSet, connWrapper);
    }
    
    
    @Override
    public StatementWrapperBase newStatementWrapper(BaseConnectionWrapper connWrapper, Statement stmt) {
        
        return new StatementWrapper(connWrapper, stmt);
        
    }
    

}
