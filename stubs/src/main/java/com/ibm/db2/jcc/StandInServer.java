/*
 * Part of the Db2 stand-in (see DB2Driver): the Db2 server on this machine. It serves H2 over TCP
 * on the Db2 port and, the first time (or with -reset), creates the database with the stand-in's
 * schema (standin/db2/db2-schema.sql) and sample rows (standin/db2/db2-sample.sql), then runs the
 * script files named on the command line through the stand-in driver (so they may use Db2 syntax).
 *
 *   StandInServer [-port 50000] [-dir db2data] [-db SAMPLE] [-user db2inst1] [-password db2inst1]
 *                 [-version SQL11050] [-reset] [script.sql ...]
 */
package com.ibm.db2.jcc;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.h2.tools.Server;
import org.h2.util.ScriptReader;

public final class StandInServer {

    private StandInServer() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, String> opt = new HashMap<>();
        opt.put("-port", String.valueOf(DB2Driver.DEFAULT_PORT));
        opt.put("-dir", "db2data");
        opt.put("-db", "SAMPLE");
        opt.put("-user", "db2inst1");
        opt.put("-password", "db2inst1");
        List<String> scripts = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-reset")) {
                opt.put("-reset", "true");
            } else if (args[i].startsWith("-") && i + 1 < args.length) {
                opt.put(args[i], args[++i]);
            } else {
                scripts.add(args[i]);
            }
        }
        Server server = start(Integer.parseInt(opt.get("-port")), new File(opt.get("-dir")), opt.get("-db"),
                opt.get("-user"), opt.get("-password"), opt.containsKey("-reset"));
        String url = "jdbc:db2://localhost:" + server.getPort() + "/" + opt.get("-db");
        try (Connection con = DriverManager.getConnection(url, opt.get("-user"), opt.get("-password"))) {
            if (opt.containsKey("-version")) {
                try (PreparedStatement ps = con.prepareStatement("UPDATE STANDIN.SETTINGS SET VAL = ? WHERE NAME = 'PRODUCT_VERSION'")) {
                    ps.setString(1, opt.get("-version"));
                    ps.executeUpdate();
                }
            }
            for (String script : scripts) {
                try (Reader r = Files.newBufferedReader(Paths.get(script), StandardCharsets.UTF_8)) {
                    runScript(con, r);
                }
            }
            System.out.println("Db2 stand-in serving " + url + " (Db2 " + con.getMetaData().getDatabaseProductVersion() + ")");
        }
    }

    /** Starts the TCP server; creates and loads the database when it is new or reset is asked. */
    public static Server start(int port, File dir, String db, String user, String password, boolean reset)
            throws SQLException, IOException {
        File file = new File(dir, db + ".mv.db");
        boolean load = reset || !file.exists();
        if (reset) {
            Files.deleteIfExists(file.toPath());
        }
        Server server = Server.createTcpServer("-tcpPort", String.valueOf(port), "-baseDir", dir.getAbsolutePath()).start();
        try {
            if (load) {
                load(dir, db, user, password);
            }
        } catch (SQLException | IOException | RuntimeException e) {
            server.stop();
            throw e;
        }
        return server;
    }

    private static void load(File dir, String db, String user, String password) throws SQLException, IOException {
        // The first connection creates the database, with the given user as its administrator.
        try (Connection con = DriverManager.getConnection("jdbc:h2:" + new File(dir, db).getAbsolutePath() + ";MODE=DB2;NON_KEYWORDS=VALUE", user, password)) {
            for (String res : new String[] {"db2-schema.sql", "db2-sample.sql"}) {
                try (InputStream in = StandInServer.class.getResourceAsStream("/standin/db2/" + res)) {
                    runScript(con, new InputStreamReader(in, StandardCharsets.UTF_8));
                }
            }
            StandInEvmon.setup(con);
        }
    }

    /** Runs each statement of the script on the connection. */
    public static void runScript(Connection con, Reader script) throws SQLException {
        ScriptReader reader = new ScriptReader(script);
        try (Statement st = con.createStatement()) {
            for (String sql = reader.readStatement(); sql != null; sql = reader.readStatement()) {
                if (!sql.isBlank()) {
                    st.execute(sql);
                }
            }
        }
    }
}
