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

    /** JULIAN_DAY: days since January 1, 4713 B.C. */
    public static Long julianDay(Timestamp t) {
        return t == null ? null : LocalDate.from(t.toLocalDateTime()).getLong(JulianFields.JULIAN_DAY);
    }
}
