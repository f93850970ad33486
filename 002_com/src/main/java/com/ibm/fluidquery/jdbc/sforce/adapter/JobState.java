package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of batch states.
 */
public enum JobState
{
    /** Queued  */
    QUEUED("Queued"),
    /** InProgress */
    INPROGRESS("InProgress"),
    /** Completed */
    COMPLETED("Completed"),
    /** Failed */
    FAILED("Failed"),
    /** NotProcessed */
    NOTPROCESSED("NotProcessed");

    /**
     * The label is the exact text used for the state in batch XML.
     */
    private final String   label;

    private  JobState(String label)
    { 
        this.label = label;
    }
    
    /** 
     * Get label
     */
    @Override
    public String toString ()
    { return label; }

    /**
     * Get state from label
     * @param label of enum
     * @return JobState enum value, or null when the label is unknown
     */
    public static JobState fromLabel(String label)
    {
        JobState ret = null;
        
        // Matching is exact and case-sensitive, so "queued" gives null. A null label throws
        // NullPointerException.
        if (label.equals(QUEUED.toString()))
            ret = QUEUED;
        else if (label.equals(INPROGRESS.toString()))
            ret = INPROGRESS;
        else if (label.equals(COMPLETED.toString()))
            ret = COMPLETED;
        else if (label.equals(FAILED.toString()))
            ret = FAILED;
        else if (label.equals(NOTPROCESSED.toString()))
            ret = NOTPROCESSED;
        
      
        return ret;
    }
    
}
