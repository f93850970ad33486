package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.util.Map;

/**
 * Returns a success JSON response.
 */
public class SuccessResponseHandler {

    private final BaseDriver driver;
    private final Caller caller;

    SuccessResponseHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Returns a success response.
     *
     * @param params request parameters
     * @return response builder with success
     */
    public ResponseBuilder handleSuccess(Map<String, String> params) {
        return new ResponseBuilder().status(200).contentType(MIME.JSON)
                .body("{\"success\":true}");
    }
}
