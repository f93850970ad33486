package com.ibm.fluidquery.sforcephoenix.api;

import java.sql.SQLException;
import java.util.Map;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionFactory;
import com.ibm.fluidquery.postgresql.jdbc.base.MetaDataInfo;
import com.ibm.fluidquery.sforcephoenix.api.type.ColumnType;
import com.ibm.fluidquery.sforcephoenix.jdbc.CloudConnectionImpl;
import com.ibm.fluidquery.sforcephoenix.jdbc.PhoenixMetaData;
import com.ibm.fluidquery.sforcephoenix.jdbc.PhoenixStatement;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

/**
 * The JDBC connection of a driver of the framework: it opens the SQL layer (SqlSession) with the
 * adapter and options the driver registered (PhoenixDriver.registerDriver), the connection
 * properties given as the options; statements run in it and DatabaseMetaData reads its catalog.
 */
public class PhoenixImplConnection extends CloudConnectionImpl
{
    private SqlSession session;

    /** The driver's name: the class name without ImplConnection (SForceImplConnection: SForce). */
    public String getName()
    {
        return ConnectionFactory.extractName(getClass().getName(), "ImplConnection");
    }

    public String getProductName()
    {
        return getName();
    }

    public boolean supportsNativeBulkLoad()
    {
        return false;
    }

    public SqlSession getSqlSession()
    {
        return session;
    }

    /** The name of the driver's column type of the id. */
    public String getColumnName(int columnInList)
    {
        return getTypeName(columnInList);
    }

    public String getTypeName(int typeID)
    {
        PhoenixDriver.Registration r = PhoenixDriver.lookup(getName());
        ColumnType t = r == null ? null : r.adapter.getTypeSystem().getColumn(typeID);
        return t == null ? null : t.getName();
    }

    public String resolveUserName(String userID)
    {
        return userID;
    }

    /** The connection properties as the driver's options string (name=value;...). */
    private String optionsString()
    {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Object, Object> e : connectionProperties.entrySet())
        {
            if (sb.length() > 0)
                sb.append(';');
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    @Override
    public void openConnection() throws SQLException
    {
        PhoenixDriver.Registration r = PhoenixDriver.lookup(getName());
        if (r == null)
            throw new SQLException("The driver " + getName() + " is not registered.", "08001");
        try
        {
            session = new SqlSession(r.adapter, r.settings.load(r.adapter, optionsString()));
            session.open();
        }
        catch (DriverException e)
        {
            session = null;
            throw e.toSQLException();
        }
    }

    @Override
    public void close() throws SQLException
    {
        if (session != null)
        {
            try
            {
                session.close();
            }
            catch (DriverException e)
            {
                throw e.toSQLException();
            }
            finally
            {
                session = null;
            }
        }
    }

    @Override
    protected BaseStatement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
    {
        if (session == null)
            throw new SQLException("The connection is not open.", "08003");
        return new PhoenixStatement(session);
    }

    @Override
    public MetaDataInfo createMetaData() throws SQLException
    {
        return new PhoenixMetaData(this);
    }
}
