/*
 * Checks that AutoRESTConfigTemplate accepts an absolute Sample URI with a query, and a plain
 * Config name. A relative path or a host name with a space is rejected with 9503 while the options
 * load.
 */
package com.ibm.fluidquery.jdbc.autorest.adapter;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import org.junit.jupiter.api.Test;

class SampleURIValidatorTest {
    @Test
    void sampleWhenGivenMustBeAnAbsoluteAddress() {
        SettingsLoader loader = AutoRESTConfigTemplate.INSTANCE;
        assertDoesNotThrow(() -> loader.load(null, "Sample=http://localhost:8089/people?page=1"));
        // Config is not held to the absolute-address rule.
        assertDoesNotThrow(() -> loader.load(null, "Config=USER.rest"));
        for (String bad : new String[] {"people", "http://local host/people"}) {
            DriverException e = assertThrows(DriverException.class, () -> loader.load(null, "Sample=" + bad));
            assertEquals(9503, e.getErrorCode());
        }
    }
}
