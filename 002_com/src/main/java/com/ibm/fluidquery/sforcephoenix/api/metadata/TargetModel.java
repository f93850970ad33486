package com.ibm.fluidquery.sforcephoenix.api.metadata;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The relational model a schema map builds of a data source: the name each source table has in
 * it.
 */
public class TargetModel
{
    private final Map<TableSource, String> tables = new LinkedHashMap<TableSource, String>();

    /** Gives the source table its name in the model. */
    public void putTable(TableSource source, String name)
    {
        tables.put(source, name);
    }

    /** The name of the source table in the model (its own name when none was given). */
    public String mapTable(TableSource source)
    {
        String name = tables.get(source);
        return name != null ? name : source.getName();
    }

    public Map<TableSource, String> getTables()
    {
        return tables;
    }
}
