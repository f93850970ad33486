package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.ibm.fluidquery.sforcephoenix.api.Response;

/**
 * ZephyrWriteResult records whether a single row write succeeded.
 */
public class ZephyrWriteResult implements Response
{
    /**
     * Stays false unless the engine's body reports success.
     */
    public boolean succeeded = false;
}
