package com.ibm.fluidquery.sforcephoenix.api.zephyr.type;

/**
 * Every conversion is inherited from StringType, and this class overrides nothing.
 */
public class TimeType extends StringType {
    
    /** Shared instance of this class. */
    public static final TimeType INSTANCE = new TimeType();

}
