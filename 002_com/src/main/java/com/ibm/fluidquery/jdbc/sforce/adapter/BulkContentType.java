package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of bulk api content type.
 */
public enum BulkContentType
{
    /** CSV */
    CSV("CSV"),
    /** XML */
    XML("XML");

    private final String   label;

    private  BulkContentType(String label)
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
    static BulkContentType defaultValue() {
    	// CSV is used when no content type is given.
    	return CSV;
    }

    /**
     * Get content type from label
     * @param label of enum
     * @return  content type enum value, or null when the label is unknown
     */
    public static BulkContentType fromLabel(String label)
    {
        BulkContentType ret = null;
        
        // Matching is case-sensitive, so "csv" gives null. A null label throws
        // NullPointerException.
        if (label.equals(CSV.toString()))
            ret = CSV;
        else if (label.equals(XML.toString()))
            ret = XML;
      
        return ret;
    }
    
}
