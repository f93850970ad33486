package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.sql.SQLException;

import com.ibm.fluidquery.postgresql.jdbc.base.AbstractColumnCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.DatabaseMetaDataBase;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixImplConnection;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

/**
 * DatabaseMetaData of a connection of the framework: tables and columns come from the SQL
 * layer's catalog (cursors over SqlSession.listTables/listColumns); the other lists are empty.
 */
public class PhoenixMetaData extends DatabaseMetaDataBase
{
    private final PhoenixImplConnection impl;

    public PhoenixMetaData(PhoenixImplConnection impl)
    {
        this.impl = impl;
        this.connection = impl;
    }

    /** The tables and columns of the SQL layer's catalog, for the schema, table and column patterns and the table types. */
    @Override
    public AbstractColumnCursor createCursor(int queryKind, Object[] args) throws SQLException
    {
        SqlSession session = impl.getSqlSession();
        try
        {
            return queryKind == 1 ? new PhoenixCursor(session.listTables((String) args[1], (String) args[2], (String[]) args[3]))
                : queryKind == 2 ? new PhoenixCursor(session.listColumns((String) args[1], (String) args[2], (String) args[3])) : null;
        }
        catch (com.ibm.fluidquery.sforcephoenix.api.DriverException e)
        {
            throw e.toSQLException();
        }
    }

    @Override
    public String[] getColumnNames(int queryKind)
    {
        switch (queryKind)
        {
        case 1:
            return SqlSession.TABLE_COLUMNS;
        case 2:
            return SqlSession.COLUMN_COLUMNS;
        default:
            return new String[0];
        }
    }

    @Override
    public String getProductName() throws SQLException
    {
        return impl.getProductName();
    }

    @Override
    public String getProductVersion() throws SQLException
    {
        String v = impl.getSqlSession() == null ? null : impl.getSqlSession().getConnection().getApiVersion();
        return v == null ? "" : v;
    }
}
