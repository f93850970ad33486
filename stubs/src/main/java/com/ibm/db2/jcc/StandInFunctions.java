/*
 * Part of the Db2 stand-in (see DB2Driver): the Db2 routines its callers use that H2 lacks, bound
 * as H2 aliases by the stand-in's schema script (standin/db2/db2-schema.sql).
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.temporal.JulianFields;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInFunctions {

    private static final Pattern TABLE_COMMAND = Pattern.compile("\\s*(REORG|RUNSTATS\\s+ON)\\s+TABLE\\s+([\\w.\"]+).*",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    private StandInFunctions() {
    }

    /**
     * SYSPROC.ADMIN_CMD: REORG TABLE t and RUNSTATS ON TABLE t (H2's ANALYZE), UPDATE DB CFG (see
     * StandInEvmon); others are refused.
     */
    public static void adminCmd(Connection con, String command) throws SQLException {
        if (StandInEvmon.updateDbCfg(con, command)) {
            return;
        }
        Matcher m = TABLE_COMMAND.matcher(command);
        if (!m.matches()) {
            throw new SQLException("The command is not supported by ADMIN_CMD: " + command, "42601", 42001);
        }
        try (Statement st = con.createStatement()) {
            // H2 keeps no free space to reclaim: a reorganisation checks the table and writes it out.
            st.execute(m.group(1).toUpperCase(Locale.ROOT).startsWith("REORG")
                    ? "SELECT COUNT(*) FROM " + m.group(2) : "ANALYZE TABLE " + m.group(2));
            if (m.group(1).toUpperCase(Locale.ROOT).startsWith("REORG")) {
                st.execute("CHECKPOINT");
            }
        }
    }

    /** SYSPROC.SYSINSTALLOBJECTS: creates ('C') or drops ('D') the explain table of SYSTOOLS. */
    public static void sysInstallObjects(Connection con, String tool, String action, String tablespace, String schema)
            throws SQLException {
        if (!"EXPLAIN".equalsIgnoreCase(tool)) {
            throw new SQLException("Tool " + tool + " is not supported", "42601", 42001);
        }
        try (Statement st = con.createStatement()) {
            if ("D".equalsIgnoreCase(action)) {
                st.execute("DROP TABLE SYSTOOLS.EXPLAIN_STATEMENT");
            } else {
                st.execute("CREATE SCHEMA IF NOT EXISTS SYSTOOLS");
                st.execute("CREATE TABLE SYSTOOLS.EXPLAIN_STATEMENT (EXPLAIN_REQUESTER VARCHAR(128), EXPLAIN_TIME TIMESTAMP,"
                        + " SOURCE_NAME VARCHAR(128), SOURCE_SCHEMA VARCHAR(128), STATEMENT_TEXT CLOB, PLAN CLOB)");
            }
        }
    }

    /** WLM_SET_CLIENT_INFO: the client's user, workstation, application and accounting of this session. */
    public static void wlmSetClientInfo(Connection con, String user, String workstation, String application,
            String accounting, String workload) throws SQLException {
        String[][] info = {{"CLIENT_USERID", user}, {"CLIENT_WRKSTNNAME", workstation}, {"CLIENT_APPLNAME", application},
            {"CLIENT_ACCTNG", accounting}};
        for (String[] i : info) {
            if (i[1] != null) {
                try (java.sql.PreparedStatement ps = con.prepareStatement("SET @" + i[0] + " = ?")) {
                    ps.setString(1, i[1]);
                    ps.execute();
                }
            }
        }
    }

    /**
     * SYSPROC.EXPLAIN_FROM_SECTION (StandInProxy calls it for the CALL statement): explains the
     * statement of the package cache entry with the executable id into SYSTOOLS.EXPLAIN_STATEMENT,
     * and gives the values of the call's output parameters 5 to 10: the requester, the explain
     * schema, the explain time, and the source name, schema and version of that row.
     */
    static Object[] explainFromSection(Connection con, byte[] executableId) throws SQLException {
        String text = null;
        try (java.sql.PreparedStatement ps = con.prepareStatement(
                "SELECT STMT_TEXT FROM TABLEFN.MON_GET_PKG_CACHE_STMT WHERE EXECUTABLE_ID = ? FETCH FIRST 1 ROW ONLY")) {
            ps.setBytes(1, executableId);
            try (java.sql.ResultSet rs = ps.executeQuery()) {
                if (rs.next()) {
                    text = rs.getString(1);
                }
            }
        }
        if (text == null) {
            throw new com.ibm.db2.jcc.am.SqlException("The section was not found in the package cache", "42704", -20503, null);
        }
        StringBuilder plan = new StringBuilder();
        try (java.sql.PreparedStatement ps = con.prepareStatement("EXPLAIN " + new StandInSql(con).rewrite(text));
                java.sql.ResultSet rs = ps.executeQuery()) {
            while (rs.next()) {
                plan.append(rs.getString(1)).append('\n');
            }
        }
        Object[] out = {con.getMetaData().getUserName(), "SYSTOOLS", new Timestamp(System.currentTimeMillis()),
            "X" + java.util.HexFormat.of().formatHex(executableId, 0, Math.min(8, executableId.length)).toUpperCase(Locale.ROOT),
            "NULLID", ""};
        try (java.sql.PreparedStatement ps = con.prepareStatement("INSERT INTO SYSTOOLS.EXPLAIN_STATEMENT VALUES (?, ?, ?, ?, ?, ?)")) {
            ps.setObject(1, out[0]);
            for (int i = 2; i < 5; i++) {
                ps.setObject(i, out[i]);
            }
            ps.setString(5, text);
            ps.setString(6, plan.toString());
            ps.executeUpdate();
        }
        return out;
    }

    /** JULIAN_DAY: days since January 1, 4713 B.C. */
    public static Long julianDay(Timestamp t) {
        return t == null ? null : LocalDate.from(t.toLocalDateTime()).getLong(JulianFields.JULIAN_DAY);
    }
}
