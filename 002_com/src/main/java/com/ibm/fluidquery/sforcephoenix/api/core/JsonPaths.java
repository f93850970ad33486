package com.ibm.fluidquery.sforcephoenix.api.core;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Finds a node of a JSON tree by a path of field names separated by '/' (a leading '/' is
 * ignored).
 */
public final class JsonPaths
{
    private JsonPaths()
    {
    }

    /** The node at the path, or null when a field on the way is missing. */
    public static JsonNode find(JsonNode node, String path)
    {
        for (String name : path.split("/"))
        {
            if (name.isEmpty())
                continue;
            if (node == null)
                return null;
            node = node.get(name);
        }
        return node;
    }
}
