package com.ibm.datatools.dsweb.otstext.gui;

import com.ibm.db2.jcc.StandInServer;
import java.net.ServerSocket;
import java.nio.file.Files;
import org.h2.tools.Server;

/** Test helper: one Db2 stand-in server per test run, on a free port, with a fresh database of the sample rows. */
public final class Db2StandIn {
    public static int port;
    public static String url;

    private Db2StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (url == null) {
            port = startOwn().getPort();
            System.setProperty("db2.standin.port", String.valueOf(port));
            url = "jdbc:db2://localhost:" + port + "/SAMPLE";
        }
    }

    /** A server of the caller's own (its data changed apart from the shared one's), on a free port, with a fresh database of the sample rows. */
    public static Server startOwn() throws Exception {
        int free;
        try (ServerSocket s = new ServerSocket(0)) {
            free = s.getLocalPort();
        }
        return StandInServer.start(free, Files.createTempDirectory("db2standin").toFile(), "SAMPLE", "db2inst1", "db2inst1", true);
    }
}
