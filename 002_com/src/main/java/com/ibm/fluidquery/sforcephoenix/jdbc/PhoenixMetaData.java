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

    @Override
    public String getQuery(int queryKind, Object[] args) throws SQLException
    {
        switch (queryKind)
        {
        case 1:
            return "CALL SYSTEM_TABLES(?, ?)";
        case 2:
            return "CALL SYSTEM_COLUMNS(?, ?, ?)";
        default:
            return null;
        }
    }

    /** The schema and table (and column) patterns the catalog call takes. */
    @Override
    public Object[] getQueryParameters(int queryKind, Object[] args)
    {
        return java.util.Arrays.copyOfRange(args, 1, queryKind == 1 ? 3 : 4);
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
