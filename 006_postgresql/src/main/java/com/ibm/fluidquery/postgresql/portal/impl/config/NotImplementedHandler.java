package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.util.Map;

/**
 * Returns 501 Not Implemented.
 */
public class NotImplementedHandler {

    private final BaseDriver driver;
    private final Caller caller;

    NotImplementedHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Returns a 501 Not Implemented response.
     *
     * @param params request parameters (unused)
     * @return response builder with 501 status
     */
    public ResponseBuilder notImplemented(Map<String, String> params) {
        return new ResponseBuilder().status(501);
    }
}
