package com.ibm.fluidquery.sforcephoenix.api.io;

/**
 * The kind of application a CRM organization is, by its datastore id (D2CDatastoreID).
 */
public enum DatastoreType
{
    SALESFORCE(1), SERVICEMAX(2), VEEVACRM(3), FINANCIALFORCE(4);

    private final int id;

    DatastoreType(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }

    /** The type of the id, or null for none or an unknown id. */
    public static DatastoreType fromId(Integer id)
    {
        if (id != null)
            for (DatastoreType t : values())
                if (t.id == id.intValue())
                    return t;
        return null;
    }
}
