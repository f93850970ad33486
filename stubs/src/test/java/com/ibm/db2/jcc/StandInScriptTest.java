package com.ibm.db2.jcc;

import static org.junit.jupiter.api.Assertions.*;

import java.io.StringReader;
import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import org.h2.tools.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A user's load script as the stand-in's start runs it (through the driver): comment lines, one with an apostrophe, before statements in Db2 syntax. */
class StandInScriptTest {

    @Test
    void scriptWithCommentLinesLoads(@TempDir Path dir) throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        Server server = StandInServer.start(port, dir.toFile(), "SAMPLE", "db2inst1", "db2inst1", true);
        try (Connection con = DriverManager.getConnection("jdbc:db2://localhost:" + port + "/SAMPLE", "db2inst1", "db2inst1")) {
            StandInServer.runScript(con, new StringReader("-- the staff table\nCREATE TABLE STAFF (NAME VARCHAR(10), PAY DECIMAL(7, 2));\n"
                    + "-- the staff's first row\nINSERT INTO STAFF VALUES ('ANNA', DEC(12.5, 7, 2));\n"));
            try (Statement st = con.createStatement(); ResultSet rs = st.executeQuery("SELECT NAME, PAY FROM STAFF")) {
                assertTrue(rs.next());
                assertEquals("ANNA", rs.getString(1));
                assertEquals(new BigDecimal("12.50"), rs.getBigDecimal(2));
            }
        } finally {
            server.stop();
        }
    }
}
