/*
 * Stand-in for the Db2 JDBC driver's SQLException: its error code is the SQLCODE, and it carries
 * the SQLCA with the message tokens.
 */
package com.ibm.db2.jcc.am;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;
import java.sql.SQLException;

public class SqlException extends SQLException implements DB2Diagnosable {
    private final DB2Sqlca sqlca;

    public SqlException(String reason, String sqlState, int sqlCode, String sqlErrmc) {
        super(reason, sqlState, sqlCode);
        sqlca = new DB2Sqlca(sqlCode, sqlErrmc);
    }

    public DB2Sqlca getSqlca() {
        return sqlca;
    }
}
