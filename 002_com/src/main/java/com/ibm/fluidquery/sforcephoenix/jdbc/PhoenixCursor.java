/*
 * Gives the rows and columns of a ProcedureResult to the base column cursor. The base class moves
 * currentRow, and each column read wraps the cell in a codec for the column's SQL type.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.sql.SQLException;

import com.ibm.fluidquery.postgresql.jdbc.base.AbstractColumnCursor;
import com.ibm.fluidquery.postgresql.jdbc.base.BinaryCodec;
import com.ibm.fluidquery.postgresql.jdbc.base.ScalarValue;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;

/**
 * The rows of a result of the SQL layer, read by the JDBC result set.
 */
public class PhoenixCursor extends AbstractColumnCursor
{
    private final ProcedureResult result;

    public PhoenixCursor(ProcedureResult result)
    {
        this.result = result;
        // The base class uses these counts to bound row and column positions.
        this.rowCount = result.getRowCount();
        this.columnCount = result.getColumnCount();
    }

    @Override
    public BinaryCodec getColumnCodec(int column, int type) throws SQLException
    {
        // Columns and currentRow are 1-based, while ProcedureResult indexes from 0, hence the -1
        // on both.
        ScalarValue v = (ScalarValue) BinaryCodec.forSqlType(result.getSqlType(column - 1));
        Object value = result.getRow(currentRow - 1)[column - 1];
        // A null cell marks the codec as null instead of setting a value.
        if (value == null)
            v.setNull();
        else
            v.setValue(value);
        return v;
    }
}
