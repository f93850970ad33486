package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.db2.jcc.StandInServer;
import java.nio.file.Files;

/** Test helper: one Db2 stand-in server per test run, with a fresh database of the sample rows. */
final class Db2StandIn {
    static final int PORT = 50123;
    static final String URL = "jdbc:db2://localhost:" + PORT + "/SAMPLE";
    private static boolean started;

    private Db2StandIn() {
    }

    static synchronized void start() throws Exception {
        if (!started) {
            StandInServer.start(PORT, Files.createTempDirectory("db2standin").toFile(), "SAMPLE", "db2inst1", "db2inst1", true);
            System.setProperty("db2.standin.port", String.valueOf(PORT));
            started = true;
        }
    }
}
