/*
 * Runs JDBC statements through a SqlSession. bindParameters copies the bound values, and execute
 * classifies the SQL text as a call, an update or a query. execute then keeps either a
 * ProcedureResult or an update count. getFetchStatus, getReturnedRows and createResultCursor hand
 * that outcome to the base class. Batches throw, and results are forward only.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.ibm.fluidquery.postgresql.jdbc.base.AbstractColumnCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatement;
import com.ibm.fluidquery.postgresql.jdbc.base.CachedRow;
import com.ibm.fluidquery.postgresql.jdbc.base.ColumnInfo;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionImpl;
import com.ibm.fluidquery.postgresql.jdbc.base.ExecutionOptions;
import com.ibm.fluidquery.postgresql.jdbc.base.ParameterValue;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.sql.SqlSession;

/**
 * A statement of a connection of the framework: runs its SELECT or INSERT, UPSERT, UPDATE,
 * DELETE or CALL of a driver's procedure in the SQL layer (with the
 * values bound to its parameters).
 */
public class PhoenixStatement extends BaseStatement
{
    private final SqlSession session;

    /**
     * Empty until bindParameters runs, so a statement without parameters executes with none.
     */
    private Object[] parameters = new Object[0];

    private ProcedureResult result;

    private boolean resultTaken;

    private String name;

    /**
     * -1 means there is no update count, as after a query or call.
     */
    private int updateCount = -1;

    public PhoenixStatement(SqlSession session)
    {
        this.session = session;
    }

    @Override
    public void bindParameters(CachedRow row) throws SQLException
    {
        // A new array on every bind, so values from an earlier bind never carry over.
        parameters = new Object[row.parameterCount()];
        for (int i = 0; i < parameters.length; i++)
        {
            ParameterValue v = row.inputValues[i];
            // A missing value and an SQL NULL both bind as Java null.
            parameters[i] = v == null || v.isNull() ? null : v.getValue().getObject();
        }
    }

    @Override
    public void execute() throws SQLException
    {
        String sql = currentQuery.getSql();
        try
        {
            // isCall is checked first, so text that both tests accept runs as a call.
            if (SqlSession.isCall(sql))
            {
                updateCount = -1;
                result = session.executeCall(sql, parameters);
            }
            else if (SqlSession.isUpdate(sql))
            {
                // The earlier result is cleared so that getFetchStatus reports only the count.
                result = null;
                updateCount = session.executeUpdate(sql, parameters);
            }
            else
            {
                updateCount = -1;
                result = session.executeQuery(sql, parameters);
            }
            // Lets getFetchStatus report the new outcome once.
            resultTaken = false;
        }
        catch (DriverException e)
        {
            throw e.toSQLException();
        }
    }

    /** 2 once for the result (3 for the count of rows written), then 1. */
    @Override
    public int getFetchStatus() throws SQLException
    {
        // After a query: 2, then 1 on the next call. After an update writing 0 rows: 3
        // (updateCount 0 is still >= 0), then 1.
        if ((result != null || updateCount >= 0) && !resultTaken)
        {
            resultTaken = true;
            return result != null ? 2 : 3;
        }
        return 1;
    }

    @Override
    public ExecutionOptions getReturnedRows(ExecutionOptions options) throws SQLException
    {
        ExecutionOptions columns = new ExecutionOptions();
        // Needs a result: after an update, result is null.
        for (int i = 0; i < result.getColumnCount(); i++)
        {
            final int precision = result.getPrecision(i);
            final int scale = result.getScale(i);
            // The type name comes from JDBCType.valueOf, which throws IllegalArgumentException for
            // a code it does not know.
            columns.add(new ColumnInfo(result.getColumnName(i), result.getSqlType(i), java.sql.JDBCType.valueOf(result.getSqlType(i)).getName())
            {
                @Override
                public int getPrecision()
                {
                    return precision;
                }

                @Override
                public int getScale()
                {
                    return scale;
                }
            });
        }
        return columns;
    }

    @Override
    public AbstractColumnCursor createResultCursor(int resultType) throws SQLException
    {
        // resultType is ignored; the cursor always reads the current result.
        return new PhoenixCursor(result);
    }

    @Override
    public AbstractColumnCursor createCursor() throws SQLException
    {
        return createResultCursor(0);
    }

    @Override
    public int getUpdateCount() throws SQLException
    {
        return updateCount;
    }

    @Override
    public void close() throws SQLException
    {
        // Only the result is dropped; updateCount keeps its value.
        result = null;
    }

    @Override
    public void cancel() throws SQLException
    {
        // Cancelling goes through the I/O context of the session's connection.
        session.getConnection().getIoContext().cancel();
    }

    @Override
    public void discardPending() throws SQLException
    {
        result = null;
    }

    @Override
    public ExecutionOptions getParameterTuple() throws SQLException
    {
        return new ExecutionOptions();
    }

    @Override
    public AbstractColumnCursor getResultColumns() throws SQLException
    {
        return null;
    }

    @Override
    public boolean isBatchSplittable()
    {
        return false;
    }

    @Override
    public boolean isMultiRowInsertBatch()
    {
        return false;
    }

    @Override
    public int getMaxBatchSize()
    {
        return 0;
    }

    @Override
    public boolean supportsBatchUpdates()
    {
        return false;
    }

    @Override
    public void runBatch() throws SQLException
    {
        // Matches supportsBatchUpdates returning false, with the same SQLState HYC00 as
        // unsupported savepoints.
        throw new SQLException("Batches are not supported.", "HYC00");
    }

    @Override
    public int[] getBatchResults() throws SQLException
    {
        return new int[0];
    }

    @Override
    public int getResultSetType()
    {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    @Override
    public String getCursorName()
    {
        return null;
    }

    @Override
    public void describeParameters(CachedRow row) throws SQLException
    {
    }

    @Override
    public void ignoreResult(ConnectionImpl connection)
    {
        result = null;
    }

    @Override
    public void bindCursor(AbstractColumnCursor cursor) throws SQLException
    {
    }

    @Override
    public String getStatementName()
    {
        // Null until setStatementName is called.
        return name;
    }

    @Override
    public void setStatementName(String name)
    {
        this.name = name;
    }
}
