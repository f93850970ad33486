package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;
import java.util.Map;

/**
 * Shows the bye page.
 */
public class ByeHandler {

    private final BaseDriver driver;
    private final Caller caller;

    ByeHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Shows bye page.
     *
     * @param params request parameters
     * @return response builder with HTML content
     * @throws IOException if bye page not found
     */
    public ResponseBuilder showBye(Map<String, String> params) throws IOException {
        return new ResponseBuilder().status(200).contentType(MIME.HTML)
                .htmlFile(driver, "bye.html");
    }
}
