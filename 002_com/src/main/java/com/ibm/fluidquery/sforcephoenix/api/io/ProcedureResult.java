package com.ibm.fluidquery.sforcephoenix.api.io;

import java.sql.DatabaseMetaData;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

/**
 * The rows a procedure call returns, with the name, SQL type (java.sql.Types), precision, scale,
 * nullability (java.sql.DatabaseMetaData.columnNoNulls / columnNullable) and the data source's
 * native type of each column; until told otherwise every column is a nullable VARCHAR.
 */
public class ProcedureResult
{
    private final String[] columnNames;

    private final int[] sqlTypes;

    private final int[] precisions;

    private final int[] scales;

    private final int[] nullable;

    private final int[] nativeTypes;

    private final Object[] typeInfos;

    protected final List<Object[]> rows = new ArrayList<Object[]>();

    public ProcedureResult(String[] columnNames)
    {
        this.columnNames = columnNames.clone();
        int n = columnNames.length;
        sqlTypes = new int[n];
        precisions = new int[n];
        scales = new int[n];
        nullable = new int[n];
        nativeTypes = new int[n];
        typeInfos = new Object[n];
        for (int i = 0; i < n; i++)
        {
            sqlTypes[i] = Types.VARCHAR;
            nullable[i] = DatabaseMetaData.columnNullable;
        }
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    public String getColumnName(int i)
    {
        return columnNames[i];
    }

    public int getSqlType(int i)
    {
        return sqlTypes[i];
    }

    public void setSqlType(int i, int sqlType)
    {
        sqlTypes[i] = sqlType;
    }

    public int getPrecision(int i)
    {
        return precisions[i];
    }

    /** Column i as the field describes it: its SQL type, precision and scale, as getColumns gives them. */
    public void describe(int i, com.ibm.fluidquery.sforcephoenix.api.FieldContext f)
    {
        sqlTypes[i] = f.getType().getJdbcType();
        precisions[i] = f.getMaxLength();
        scales[i] = f.getScale();
    }

    public int getScale(int i)
    {
        return scales[i];
    }

    public void setScale(int i, int scale)
    {
        scales[i] = scale;
    }

    public int getNullable(int i)
    {
        return nullable[i];
    }

    public void setNullable(int i, int value)
    {
        nullable[i] = value;
    }

    public int getNativeType(int i)
    {
        return nativeTypes[i];
    }

    public void setNativeType(int i, int nativeType)
    {
        nativeTypes[i] = nativeType;
    }

    /** What the adapter knows of the column's type beyond its SQL type. */
    public Object getTypeInfo(int i)
    {
        return typeInfos[i];
    }

    public void setTypeInfo(int i, Object typeInfo)
    {
        typeInfos[i] = typeInfo;
    }

    public void addRow(Object[] row)
    {
        rows.add(row);
    }

    public int getRowCount()
    {
        return rows.size();
    }

    public Object[] getRow(int i)
    {
        return rows.get(i);
    }
}
