/*
 * Checks TxtConn's connection test against the server started by Db2StandIn. Each test first fills
 * TxtConn's static connection fields through login, then calls testConnection or
 * setConntionPropertiesByUrl and reads the results back from other statics. These settings are
 * static and shared by every test, so login clears url first and urlKeepsItsCase clears it again
 * in finally; otherwise one test's URL would steer the next test's connection.
 */
package com.ibm.datatools.dsweb.otstext.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.db2.jcc.am.SqlNonTransientConnectionException;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The monitor's connection test against the Db2 stand-in: login, version, refused password. */
class TxtConnTest {

    @BeforeAll
    static void server() throws Exception {
        Db2StandIn.start();
    }

    /**
     * Clearing url makes the connection use host, port and dbName, unless a test sets url again
     * afterwards.
     */
    private static void login(String password) {
        TxtConn.url = null;
        TxtConn.driverType = 4;
        TxtConn.host = "localhost";
        TxtConn.port = Db2StandIn.port;
        TxtConn.dbName = "SAMPLE";
        TxtConn.userId = "db2inst1";
        TxtConn.userPw = password;
    }

    @Test
    void connectsAndReadsTheVersion() throws Exception {
        login("db2inst1");
        TxtConn.testConnection();
        // testConnection reads the version and release from the server into these statics; 11 and
        // 5 are the levels this server reports.
        assertEquals(11, TxtConn.versionLevel);
        assertEquals(5, TxtConn.releaseLevel);
    }

    @Test
    void urlKeepsItsCase() throws Exception {
        login("db2inst1");
        TxtConn.url = Db2StandIn.url;
        try {
            // Parsing the URL must also fill dbName from it, and must leave url itself exactly as
            // given, with its case unchanged.
            assertTrue(TxtConn.setConntionPropertiesByUrl());
            assertEquals(Db2StandIn.url, TxtConn.url);
            assertEquals("SAMPLE", TxtConn.dbName);
            TxtConn.testConnection();
        } finally {
            // The URL is cleared even when an assertion fails, so later tests go back to host and
            // port.
            TxtConn.url = null;
        }
    }

    @Test
    void wrongPasswordIsRefusedAsDb2Does() {
        login("wrong");
        // The refused login must surface as this driver exception type, with the error code
        // compared below.
        SqlNonTransientConnectionException e = assertThrows(SqlNonTransientConnectionException.class, TxtConn::testConnection);
        assertEquals(-30082, e.getErrorCode());
    }
}
