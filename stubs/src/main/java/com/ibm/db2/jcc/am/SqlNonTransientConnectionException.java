/*
 * Stand-in for the Db2 JDBC driver's connection failure (for instance SQLCODE -30082, a user or
 * password refused): its error code is the SQLCODE, and it carries the SQLCA.
 */
package com.ibm.db2.jcc.am;

import com.ibm.db2.jcc.DB2Diagnosable;
import com.ibm.db2.jcc.DB2Sqlca;
import java.sql.SQLNonTransientConnectionException;

public class SqlNonTransientConnectionException extends SQLNonTransientConnectionException implements DB2Diagnosable {
    private final DB2Sqlca sqlca;

    public SqlNonTransientConnectionException(String reason, String sqlState, int sqlCode, String sqlErrmc) {
        super(reason, sqlState, sqlCode);
        sqlca = new DB2Sqlca(sqlCode, sqlErrmc);
    }

    public DB2Sqlca getSqlca() {
        return sqlca;
    }
}
