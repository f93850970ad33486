package com.ibm.datatools.rtmon.engine;

/**
 * MonType
 */
public enum MonType {

    /**
     * MonType for background collection.
     */
    BACKGROUND,
    
    /**
     * MonType for extended background collection.
     */
    BACKGROUND_PLUS,

    /**
     * MonType for refresh collection.
     */
    REFRESH,
    
    /**
     * MonType for demand collection.
     */
    DEMAND,
    
    /**
     * MonType for demand delta collection.
     */
    DEMAND_DELTA
}
