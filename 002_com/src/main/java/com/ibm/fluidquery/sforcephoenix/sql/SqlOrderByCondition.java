package com.ibm.fluidquery.sforcephoenix.sql;

import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;
import com.ibm.fluidquery.sforcephoenix.sql.types.SqlType;

/**
 * One ORDER BY item: its sort key (the single operand), its SQL type and direction.
 */
public class SqlOrderByCondition extends SqlNode
{
    private final SqlType dataType;

    private final boolean descending;

    public SqlOrderByCondition(SqlNode key, SqlType dataType, boolean descending)
    {
        super(key);
        this.dataType = dataType;
        this.descending = descending;
    }

    public SqlType getDataType()
    {
        return dataType;
    }

    public boolean isDescending()
    {
        return descending;
    }
}
