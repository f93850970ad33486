package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.sql.SQLException;

import com.ibm.fluidquery.postgresql.jdbc.base.MetaDataInfo;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixImplConnection;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

/**
 * DatabaseMetaData of a connection of the framework: tables and columns come from the SQL
 * layer's catalog (catalog calls of PhoenixStatement); the other lists are empty.
 */
public class PhoenixMetaData extends MetaDataInfo
{
    private final PhoenixImplConnection impl;

    public PhoenixMetaData(PhoenixImplConnection impl)
    {
        this.impl = impl;
        this.connection = impl;
    }

    private static String arg(Object[] args, int i)
    {
        return args != null && i < args.length && args[i] != null ? args[i].toString() : null;
    }

    @Override
    public String getQuery(int queryKind, Object[] args) throws SQLException
    {
        switch (queryKind)
        {
        case 1:
            return PhoenixStatement.catalogCall("SYSTEM_TABLES", arg(args, 1), arg(args, 2));
        case 2:
            return PhoenixStatement.catalogCall("SYSTEM_COLUMNS", arg(args, 1), arg(args, 2), arg(args, 3));
        default:
            return null;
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
