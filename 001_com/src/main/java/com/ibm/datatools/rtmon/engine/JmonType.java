package com.ibm.datatools.rtmon.engine;

/**
 * Enum that identifies the supported JMON metrics providers.
 * 
 *      YARN:  Yet Another Resource Negotiator
 */
public enum JmonType {
    /**
     * Passed to the query vault to pick the monitor queries for that provider.
     */
    OOZIE ,
    SPARK ,
    YARN;
}
