package com.ibm.datatools.rtmon.engine;

import java.util.HashMap;

/**
 * Wrapper for results from baseline data structure.
 */
public class BaselineResult {
    //constants
    public static final double INVALID = -1;

    // nested map of baseline data: outer key, inner subset key,
    // value is the baseline data array
    HashMap<String,
        HashMap<String,
            double[]>
        > _data = new HashMap<String, HashMap<String, double[]>>(16, 2.0F);

    /**
     * Get data for all baseline instances
     * @return the baseline result data
     */
    public HashMap<String, HashMap<String, double[]>> getData() {
        // Returns the live map, so callers change this result's contents directly.
        return _data;
    }
}
