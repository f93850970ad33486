/*
 * Stand-in for the Db2 JDBC driver's SQLCA: the SQLCODE and the message tokens of an error.
 */
package com.ibm.db2.jcc;

public class DB2Sqlca {
    private final int sqlCode;
    private final String sqlErrmc;

    public DB2Sqlca(int sqlCode, String sqlErrmc) {
        this.sqlCode = sqlCode;
        this.sqlErrmc = sqlErrmc;
    }

    public int getSqlCode() {
        return sqlCode;
    }

    public String getSqlErrmc() {
        return sqlErrmc;
    }
}
