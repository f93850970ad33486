/*
 * Part of the Db2 stand-in (see DB2Driver): the Db2 command line commands the monitor runs, started
 * by the scripts stubs/bin/db2 and stubs/bin/db2exfmt. They work on the stand-in database named by
 * DB2DBDFT (default SAMPLE) through the stand-in driver:
 *   db2 update monitor switches ...                         (switches are always on here)
 *   db2 get snapshot for application agentid H at member M  (the connection's monitor row)
 *   db2 force application (H)                               (removes the application's rows)
 *   db2exfmt -d db -n name -s schema -o file ...            (formats a statement explained by
 *                                                            SYSPROC.EXPLAIN_FROM_SECTION)
 */
package com.ibm.db2.jcc;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInClp {

    private static final Pattern SNAPSHOT = Pattern.compile("GET SNAPSHOT FOR APPLICATION AGENTID (\\d+)(?: AT MEMBER (-?\\d+))?");
    private static final Pattern FORCE = Pattern.compile("FORCE APPLICATION \\(\\s*(\\d+)\\s*\\)");

    private StandInClp() {
    }

    public static void main(String[] args) throws Exception {
        List<String> rest = new ArrayList<>(List.of(args).subList(1, args.length));
        if (args[0].equals("exfmt")) {
            exfmt(rest);
            return;
        }
        String command = String.join(" ", rest).trim().toUpperCase(Locale.ROOT);
        if (command.startsWith("UPDATE MONITOR SWITCHES")) {
            System.out.println("DB20000I  The UPDATE MONITOR SWITCHES command completed successfully.");
            return;
        }
        Matcher snap = SNAPSHOT.matcher(command);
        Matcher force = FORCE.matcher(command);
        try (Connection con = connect(System.getenv().getOrDefault("DB2DBDFT", "SAMPLE"))) {
            if (snap.matches()) {
                snapshot(con, Long.parseLong(snap.group(1)), snap.group(2) == null ? 0 : Integer.parseInt(snap.group(2)));
            } else if (force.matches()) {
                force(con, Long.parseLong(force.group(1)));
                System.out.println("DB20000I  The FORCE APPLICATION command completed successfully.");
            } else {
                System.out.println("SQL0104N  The command is not known to this command line: " + command);
                System.exit(4);
            }
        }
    }

    private static Connection connect(String db) throws SQLException {
        return DriverManager.getConnection("jdbc:db2:" + db);
    }

    private static void snapshot(Connection con, long handle, int member) throws SQLException {
        try (PreparedStatement ps = con.prepareStatement(
                "SELECT * FROM TABLE(MON_GET_CONNECTION(?, ?)) AS C")) {
            ps.setLong(1, handle);
            ps.setInt(2, member);
            try (ResultSet rs = ps.executeQuery()) {
                if (!rs.next()) {
                    System.out.println("SQL1611W  No data was returned by Database System Monitor.");
                    return;
                }
                System.out.println();
                System.out.println("            Application Snapshot");
                System.out.println();
                ResultSetMetaData md = rs.getMetaData();
                for (int i = 1; i <= md.getColumnCount(); i++) {
                    String name = md.getColumnName(i).toLowerCase(Locale.ROOT).replace('_', ' ');
                    System.out.printf("%-50s = %s%n", name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1), rs.getString(i));
                }
            }
        }
    }

    /** Removes the application from every monitoring table that has rows per application. */
    private static void force(Connection con, long handle) throws SQLException {
        List<String> tables = new ArrayList<>();
        try (Statement st = con.createStatement();
                ResultSet rs = st.executeQuery("SELECT TABLE_NAME FROM INFORMATION_SCHEMA.COLUMNS"
                        + " WHERE TABLE_SCHEMA = 'TABLEFN' AND COLUMN_NAME = 'APPLICATION_HANDLE'")) {
            while (rs.next()) {
                tables.add(rs.getString(1));
            }
        }
        // Only the monitoring rows are deleted and no connection is closed, whereas a real FORCE
        // APPLICATION disconnects the application asynchronously.
        for (String table : tables) {
            try (PreparedStatement ps = con.prepareStatement("DELETE FROM TABLEFN." + table + " WHERE APPLICATION_HANDLE = ?")) {
                ps.setLong(1, handle);
                ps.executeUpdate();
            }
        }
    }

    private static void exfmt(List<String> args) throws SQLException, IOException {
        String db = "SAMPLE";
        String name = null;
        String schema = null;
        String out = null;
        for (int i = 0; i + 1 < args.size(); i++) {
            switch (args.get(i)) {
                case "-d": db = args.get(++i); break;
                case "-n": name = args.get(++i); break;
                case "-s": schema = args.get(++i); break;
                case "-o": out = args.get(++i); break;
                default:
            }
        }
        try (Connection con = connect(db);
                PreparedStatement ps = con.prepareStatement("SELECT EXPLAIN_TIME, STATEMENT_TEXT, PLAN FROM SYSTOOLS.EXPLAIN_STATEMENT"
                        + " WHERE SOURCE_NAME = ? AND SOURCE_SCHEMA = ? ORDER BY EXPLAIN_TIME DESC FETCH FIRST 1 ROW ONLY")) {
            ps.setString(1, name);
            ps.setString(2, schema);
            try (ResultSet rs = ps.executeQuery(); PrintWriter w = new PrintWriter(Files.newBufferedWriter(Paths.get(out)))) {
                if (!rs.next()) {
                    System.err.println("No explain data for " + schema + "." + name);
                    return;
                }
                // Writes only this header, the statement text and the stored plan text, unlike the
                // real db2exfmt, which also formats the optimized statement, the plan graph and
                // the details of each operator.
                w.println("DB2 Universal Database Version " + con.getMetaData().getDatabaseProductVersion());
                w.println();
                w.println("Explain time: " + rs.getTimestamp(1));
                w.println("Source name:  " + name);
                w.println("Source schema: " + schema);
                w.println();
                w.println("Original Statement:");
                w.println("------------------");
                w.println(rs.getString(2));
                w.println();
                w.println("Access Plan:");
                w.println("-----------");
                w.println(rs.getString(3));
            }
        }
    }
}
