package com.ibm.fluidquery.sforcephoenix.sql;

import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;

/**
 * A reference to an item of the select list by its alias.
 */
public class SqlAliasRef extends SqlNode
{
    private final String alias;

    public SqlAliasRef(String alias)
    {
        this.alias = alias;
    }

    public String getAlias()
    {
        return alias;
    }
}
