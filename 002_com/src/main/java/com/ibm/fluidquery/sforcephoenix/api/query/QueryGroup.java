/*
 * Holds the member conditions of an AND or OR node, read back by index in the order given.
 */
package com.ibm.fluidquery.sforcephoenix.api.query;

import java.util.ArrayList;
import java.util.List;

/**
 * Conditions joined by AND or OR.
 */
public abstract class QueryGroup extends Expression
{
    private final List<Expression> members;

    protected QueryGroup(int type, List<Expression> members)
    {
        super(type);
        // Copies the caller's list, so later changes to that list leave the group unchanged.
        this.members = new ArrayList<Expression>(members);
    }

    public int size()
    {
        return members.size();
    }

    public Expression get(int i)
    {
        return members.get(i);
    }
}
