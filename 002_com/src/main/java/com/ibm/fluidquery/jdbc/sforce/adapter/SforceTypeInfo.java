package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * What a report column's result carries of its Salesforce type: the column type.
 */
class SforceTypeInfo
{
    /** A text column. */
    static final SforceTypeInfo DEFAULT = new SforceTypeInfo(SforceColumnTypes.INSTANCE.text);

    private final SforceColumnType type;

    SforceTypeInfo(SforceColumnType type)
    {
        this.type = type;
    }

    SforceColumnType getType()
    {
        return type;
    }
}
