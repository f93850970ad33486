/*
 * Part of the Db2 stand-in (see DB2Driver): turns H2's errors into the SQLSTATE and SQLCODE Db2
 * gives for the same fault, as the Db2 driver's exception types.
 */
package com.ibm.db2.jcc;

import com.ibm.db2.jcc.am.SqlException;
import com.ibm.db2.jcc.am.SqlNonTransientConnectionException;
import java.sql.SQLException;

final class StandInErrors {

    // H2 error code, Db2 SQLSTATE, Db2 SQLCODE, reason code (SQLERRMC) or null.
    private static final Object[][] CODES = {
        {28000, "08001", -30082, "24"},   // user or password invalid
        {90146, "08004", -1013, null},    // database not found
        {90013, "08004", -1013, null},
        {90067, "08001", -4499, null},    // connection broken or refused
        {42122, "42703", -206, null},     // column not found
        {42121, "42711", -612, null},     // duplicate column name
        {42102, "42704", -204, null},     // table or view not found
        {42104, "42704", -204, null},
        {90022, "42884", -440, null},     // function not found
        {42001, "42601", -104, null},     // syntax error
        {42000, "42601", -104, null},
        {50200, "57014", -952, null},     // lock wait timed out: the statement is cancelled
        {57014, "57014", -952, null},     // statement cancelled
        {23505, "23505", -803, null},     // duplicate key
        {23502, "23502", -407, null},     // null into a NOT NULL column
        {22012, "22012", -802, null},     // division by zero
        {22018, "22018", -420, null},     // invalid character value for cast
        {90012, "07004", -313, null},     // parameter not set
    };

    private StandInErrors() {
    }

    static SQLException map(SQLException e) {
        if (e instanceof com.ibm.db2.jcc.DB2Diagnosable) {
            return e;
        }
        for (Object[] c : CODES) {
            if ((Integer) c[0] == e.getErrorCode()) {
                return make(e, (String) c[1], (Integer) c[2], (String) c[3]);
            }
        }
        return make(e, e.getSQLState(), -901, null);
    }

    private static SQLException make(SQLException e, String state, int code, String errmc) {
        String msg = "DB2 SQL Error: SQLCODE=" + code + ", SQLSTATE=" + state
                + (errmc == null ? "" : ", SQLERRMC=" + errmc) + ", " + e.getMessage();
        SQLException out = state.startsWith("08")
                ? new SqlNonTransientConnectionException(msg, state, code, errmc)
                : new SqlException(msg, state, code, errmc);
        out.initCause(e);
        return out;
    }
}
