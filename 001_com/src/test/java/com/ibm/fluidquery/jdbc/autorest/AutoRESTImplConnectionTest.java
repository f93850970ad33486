/*
 * Checks that resolveUserName gives USER when no name is given, appends the servername property
 * after an underscore (an empty name becomes USER), and that getTypeName maps JDBC type 4 to
 * INTEGER.
 */
package com.ibm.fluidquery.jdbc.autorest;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class AutoRESTImplConnectionTest {
    @Test
    void userNameTakesTheServerNameAndTypeNamesComeFromTheEngine() {
        AutoRESTImplConnection c = new AutoRESTImplConnection();
        assertEquals("USER", c.resolveUserName(null));
        c.connectionProperties.put("servername", "srv");
        assertEquals("u1_srv", c.resolveUserName("u1"));
        assertEquals("USER_srv", c.resolveUserName(""));
        assertEquals("INTEGER", c.getTypeName(4));
    }
}
