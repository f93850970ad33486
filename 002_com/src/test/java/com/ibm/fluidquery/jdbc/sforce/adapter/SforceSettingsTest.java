/*
 * Checks that the driver's option definitions turn a semicolon-separated option string into typed
 * settings, fill in defaults, pick the login host and reject bad values or clashing pairs with a
 * ConversionException. Each test reaches the definitions only through load.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/** The driver's connection options: parsing, defaults, the login host and the option checks. */
class SforceSettingsTest
{
    /**
     * The driver argument is null, so each load uses only the option definitions and the given
     * string.
     */
    private static ParsedSettings load(String options)
    {
        return SforcePropertyDefinitions.INSTANCE.load(null, options);
    }

    @Test
    void optionsAreTypedAndDefaulted()
    {
        // The option names here differ in case from the names later read back, so matching ignores
        // case.
        ParsedSettings s = load("user=u@example.com;WSFETCHSIZE=2;BulkLoadVersion=v2;Password=pw");
        assertEquals("u@example.com", s.getString("User"));
        assertEquals(2, s.getInt("WSFetchSize").intValue());
        // The value "v2" is read back as "V2".
        assertEquals("V2", s.getString("BulkLoadVersion"));
        assertEquals("pw", new String(s.getChars("Password")));
        // None of the last three options appears in the string, so they come from defaults, and
        // SecurityToken has no default and reads as null.
        assertEquals("UserIDPassword", s.getString("authenticationMethod"));
        assertEquals(1, s.getInt("DeletedRowsBehavior").intValue());
        assertEquals(null, s.getChars("SecurityToken"));
    }

    @Test
    void loginHostFallsBackToServerNameThenToTheServiceHost()
    {
        // An explicit LoginHost wins over servername, servername is used when LoginHost is absent,
        // and with neither set the public login host is used.
        assertEquals("localhost", load("LoginHost=localhost;servername=crm.example").getString("LoginHost"));
        assertEquals("crm.example", load("servername=crm.example").getString("LoginHost"));
        assertEquals("login.salesforce.com", load("").getString("LoginHost"));
    }

    @Test
    void badValuesAndCombinationsFailTheLoad()
    {
        // A non-numeric value for an integer option fails the whole load with SQLSTATE HY024.
        ConversionException bad = assertThrows(ConversionException.class, () -> load("WSFetchSize=many"));
        assertEquals("HY024", bad.getSQLState());
        // A pool size of zero and an unknown AuditColumns value also fail at load time, not when
        // they are first used.
        assertThrows(ConversionException.class, () -> load("WSPoolSize=0"));
        assertThrows(ConversionException.class, () -> load("AuditColumns=Sometimes"));
        // Each value is acceptable alone, but the pair is rejected, and the message names both
        // sides of the clash.
        ConversionException clash = assertThrows(ConversionException.class,
                () -> load("DeletedRowsBehavior=Include;AuditColumns=None"));
        assertTrue(clash.getMessage().contains("AuditColumns=None"), clash.getMessage());
        assertTrue(clash.getMessage().contains("DeletedRowsBehavior=Include is"), clash.getMessage());
        // The same DeletedRowsBehavior with AuditColumns=AuditOnly loads without an exception,
        // which is the whole assertion.
        load("DeletedRowsBehavior=Include;AuditColumns=AuditOnly");
    }
}
