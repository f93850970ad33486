package com.ibm.fluidquery.sforcephoenix.api.metadata;

/**
 * What owns fields (a table) and creates them for its adapter.
 */
public interface FieldContainer
{
    String getName();

    FieldMetadata newField(FieldContainer owner, String name);
}
