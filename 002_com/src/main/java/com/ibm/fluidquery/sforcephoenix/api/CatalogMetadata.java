/*
 * Keeps a driver's schemas in the order they are added and looks one up by name ignoring case;
 * duplicate names are kept, and findSchema returns the first match.
 */
package com.ibm.fluidquery.sforcephoenix.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The schemas a driver's data source holds.
 */
public class CatalogMetadata
{
    protected final List<SchemaMetadata> schemas = new ArrayList<SchemaMetadata>();

    public int getSchemaCount()
    {
        return schemas.size();
    }

    public SchemaMetadata getSchema(int i)
    {
        return schemas.get(i);
    }

    public void addSchema(SchemaMetadata schema)
    {
        schemas.add(schema);
    }

    /** The named schema (case ignored), or null. */
    public SchemaMetadata findSchema(String name)
    {
        // Schemas without a name are skipped, and a null name finds none, since equalsIgnoreCase
        // returns false for null.
        for (SchemaMetadata s : schemas)
            if (s.getName() != null && s.getName().equalsIgnoreCase(name))
                return s;
        return null;
    }
}
