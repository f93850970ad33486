package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

/**
 * Every conversion is inherited from StringType, and this class overrides nothing.
 */
public class TimestampType extends StringType {
    
    /** Shared instance of this class. */
    public static final TimestampType INSTANCE = new TimestampType();

}
