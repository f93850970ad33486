package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of the operations of a bulk job.
 */
public enum JobOperation
{
    /** Insert */
    INSERT("insert"),
    /** Update */
    UPDATE("update"),
    /** Upsert */
    UPSERT("upsert"),
    /** Delete */
    DELETE("delete"),
    /** Hard delete, bypassing the recycle bin */
    HARD_DELETE("hardDelete"),
    /** Query */
    QUERY("query");

    private final String label;

    private JobOperation(String label)
    {
        this.label = label;
    }

    /**
     * Get label
     */
    @Override
    public String toString()
    {
        return label;
    }

    /**
     * Get the value of a label
     * @param label of enum
     * @return the enum value, or null when the label is unknown
     */
    public static JobOperation fromLabel(String label)
    {
        for (JobOperation v : values())
        {
            if (v.label.equals(label))
                return v;
        }
        return null;
    }
}
