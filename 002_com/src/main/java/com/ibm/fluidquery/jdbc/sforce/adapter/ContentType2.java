package com.ibm.fluidquery.jdbc.sforce.adapter;

/**
 * Type-safe enumeration of bulk api content type.
 */
public enum ContentType2
{
    /** CSV */
    CSV("CSV"),
    /** XML */
    XML("XML");

    private final String   label;

    private  ContentType2(String label)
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
    static ContentType2 defaultValue() {
    	// CSV is used when no content type is given.
    	return CSV;
    }

    /**
     * Get content type from label
     * @param label of enum
     * @return  content type enum value, or null when the label is unknown
     */
    public static ContentType2 fromLabel(String label)
    {
        ContentType2 ret = null;
        
        // Matching is case-sensitive, so "csv" gives null. A null label throws
        // NullPointerException.
        if (label.equals(CSV.toString()))
            ret = CSV;
        else if (label.equals(XML.toString()))
            ret = XML;
      
        return ret;
    }
    
}
