package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.util.Map;

/**
 * Detects Safari browser requests and adjusts connection timeout configuration.
 */
public class SafariConfigHandler {

    private final BaseDriver driver;
    private final Caller caller;

    SafariConfigHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Handles Safari config detection.
     *
     * @param params request parameters
     * @return response builder with success
     */
    public ResponseBuilder handleSafariConfig(Map<String, String> params) {
        if (isSafari(params)) {
            params.put("timeout", Integer
                    .toString(3600));
        }
        return new ResponseBuilder().status(200).contentType(MIME.JSON)
                .body("{\"success\":true}");
    }

    private boolean isSafari(Map<String, String> params) {
        return "true".equals(params.get("safari"));
    }
}
