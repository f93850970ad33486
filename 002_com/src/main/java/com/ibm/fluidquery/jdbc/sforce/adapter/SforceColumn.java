/*
 * A result column of a report whose SQL type and precision come from the Salesforce type
 * registered under the type id, or from the text type when no type is registered for that id.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureColumn;

import java.sql.DatabaseMetaData;

/**
 * A result column of a report, of a Salesforce column type.
 */
class SforceColumn extends ProcedureColumn
{
    private final SforceColumnType type;

    SforceColumn(String name, int typeId, SforceColumnTypes types)
    {
        super(name, 0);
        SforceColumnType t = types.getColumn(typeId);
        // An unregistered id falls back to the text type.
        this.type = t != null ? t : types.text;
        this.sqlType = this.type.getSqlType();
        this.precision = this.type.getPrecision();
    }

    /** 1 when the column's values may be null, else 0. */
    int getNullability()
    {
        return isNullable() ? DatabaseMetaData.columnNullable : DatabaseMetaData.columnNoNulls;
    }

    int getDecimalDigits()
    {
        // A column with no scale reports 0 digits.
        return scale == null ? 0 : scale.intValue();
    }

    int getNativeTypeId()
    {
        return type.getTypeId();
    }

    SforceTypeInfo getTypeInfo()
    {
        // A new info object is created on each call.
        return new SforceTypeInfo(type);
    }
}
