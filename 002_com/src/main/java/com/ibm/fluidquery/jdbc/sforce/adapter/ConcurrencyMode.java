package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of bulk job concurrency modes.
 */
public enum ConcurrencyMode
{
    /** parallel processing */
    PARALLEL("Parallel"),
    /** serial processing */
    SERIAL("Serial");

    private final String   label;

    private  ConcurrencyMode(String label)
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
     * Get default value
     */    
    static ConcurrencyMode defaultValue() {
    	// PARALLEL is used when no mode is given.
    	return PARALLEL;
    }

    /**
     * Get concurrency mode from label, ignoring case
     * 
     * @param label of enum
     * @return  concurrency mode enum value, or null when the label is unknown
     */
    public static ConcurrencyMode fromLabel(String label)
    {
        ConcurrencyMode ret = null;
        
        // Matching ignores case, so "serial" gives SERIAL. Unknown labels give null, and a null
        // label throws NullPointerException.
        if (label.equalsIgnoreCase(PARALLEL.toString()))
            ret = PARALLEL;
        else if (label.equalsIgnoreCase(SERIAL.toString()))
            ret = SERIAL;
      
        return ret;
    }
    
}
