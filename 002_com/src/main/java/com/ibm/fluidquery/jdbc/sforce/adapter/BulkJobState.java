package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of the states of a bulk job: Open, Closed, Aborted and Failed of the
 * Bulk API, and the states of a Bulk API 2.0 job.
 */
public enum BulkJobState
{
    /** Open for data */
    OPEN("Open"),
    /** Closed to further batches (Bulk API) */
    CLOSED("Closed"),
    /** All data sent */
    UPLOADCOMPLETE("UploadComplete"),
    /** Being processed */
    INPROGRESS("InProgress"),
    /** Processed */
    JOBCOMPLETE("JobComplete"),
    /** Failed */
    FAILED("Failed"),
    /** Aborted */
    ABORTED("Aborted");

    private final String label;

    private BulkJobState(String label)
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
    public static BulkJobState fromLabel(String label)
    {
        for (BulkJobState v : values())
        {
            if (v.label.equals(label))
                return v;
        }
        return null;
    }
}
