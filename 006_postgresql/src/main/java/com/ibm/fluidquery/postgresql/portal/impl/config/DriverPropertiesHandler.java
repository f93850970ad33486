package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.MIME;
import org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.portal.impl.props.PropertiesJsonWriter;
import com.ibm.fluidquery.postgresql.portal.impl.util.ResponseBuilder;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Handles /validate requests and returns the driver properties as JSON.
 */
public class DriverPropertiesHandler {

    private final BaseDriver driver;
    private final Caller caller;

    DriverPropertiesHandler(BaseDriver driver, Caller caller) {
        this.driver = driver;
        this.caller = caller;
    }

    /**
     * Handles /validate requests — returns driver properties as JSON.
     *
     * @param params request parameters
     * @return response builder with properties JSON
     * @throws IOException if properties cannot be loaded
     */
    public ResponseBuilder listDriverProperties(Map<String, String> params) throws IOException {
        String dv = params.get("dv");
        LinkedHashMap props = new LinkedHashMap<>();
        driver.getDriverProperties(dv, props);
        JSONObject response = PropertiesJsonWriter.toJson(props);
        return new ResponseBuilder().status(200).contentType(MIME.JSON)
                .jsonBody(response);
    }
}
