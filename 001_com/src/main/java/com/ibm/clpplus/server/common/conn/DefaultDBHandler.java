package com.ibm.clpplus.server.common.conn;

import com.ibm.clpplus.common.Settings;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Base of the per-product database handlers of the shell. The shell runs each statement on
 * commonStmt and then hands its lowercased words to handleCommandComplete, which gives the
 * feedback and counts the statements for autocommit.
 */
public abstract class DefaultDBHandler
{
    protected String productName;
    protected String dbVersion;
    protected Connection conn;
    protected Statement commonStmt;

    /** Insert, update and delete statements run since the last commit or rollback. */
    protected int stmtDmlCounter = 0;

    public abstract Statement createStatement() throws SQLException;

    public abstract void printNotifications(Settings s) throws SQLException;

    public abstract void handleCommandComplete(String[] sqlTokens, Settings s) throws SQLException;

    public abstract String getSupportedVersion();

    public abstract void describeObject(String arg, Settings s);

    public abstract void listObject(String arg, Settings s);

    public abstract void commit(Settings s) throws SQLException;

    public abstract void rollback(Settings s) throws SQLException;

    public abstract String getDefaultDBPort();

    public abstract String getDefaultDBName();

    /** Commits with no message (autocommit, and after DDL). */
    public void silentCommit() throws SQLException
    {
        conn.commit();
    }
}
