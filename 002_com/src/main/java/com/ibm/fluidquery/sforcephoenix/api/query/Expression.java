package com.ibm.fluidquery.sforcephoenix.api.query;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;

/**
 * A node of a search condition that the SQL layer builds from a statement and hands to the adapter
 * (filters, group-by items, aggregates). The type code tells the node apart: 20 NOT, 21 to 27 the
 * comparisons (=, &gt;=, &gt;, &lt;, &lt;=, &lt;&gt;, LIKE), 28 AND, 29 OR, 30 IN list, and the
 * codes below.
 */
public abstract class Expression extends QueryExpression
{
    public static final int COLUMN = 10;
    public static final int TRAVERSAL = 11;
    public static final int NOT = 20;
    public static final int EQ = 21;
    public static final int GE = 22;
    public static final int GT = 23;
    public static final int LT = 24;
    public static final int LE = 25;
    public static final int NE = 26;
    public static final int LIKE = 27;
    public static final int AND = 28;
    public static final int OR = 29;
    public static final int IN = 30;
    public static final int IS_NULL = 31;
    public static final int IS_NOT_NULL = 32;
    public static final int FUNCTION = 33;
    public static final int AGGREGATE = 34;

    private final int type;

    protected Expression(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    @Override
    public int getKind()
    {
        return type;
    }

    /** The column this node stands for, or null when it is no column reference. */
    public ColumnInstance getColumn()
    {
        return null;
    }

    public abstract void accept(ExpressionVisitor visitor) throws DriverException;
}
