/*
 * Specialises DefaultDBHandler for another database product, with its own default port, database
 * name and minimum version. The Connection constructor captures conn, the driver-reported product
 * name and version, and a shared commonStmt. After each statement, handleCommandComplete prints
 * the DB250000I feedback according to the first token and Settings.feedback. It then drives a
 * row-count auto-commit for DML and an immediate silent commit for DDL and grant/revoke. Describe
 * and list are handed to CommandHandlerFactory handlers once Settings shows a connected database.
 */
package com.ibm.clpplus.server.common.conn;

import com.ibm.clpplus.common.Settings;
import com.ibm.clpplus.server.common.command.CommandHandlerFactory;
import com.ibm.clpplus.util.CLPPlusLogger;
import com.ibm.clpplus.util.MessageUtil;
import com.ibm.clpplus.util.Tokens;
import com.ibm.clpplus.util.Utils;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

public class ZOSDBHandler extends DefaultDBHandler
{
    /**
     * Used as productName when no connection is supplied; the value is looked up in message
     * resources.
     */
    public static final String DEFAULT_PRODUCT_NAME = MessageUtil
            .getMRIString("CLPPLUS_IBM_DB2_ZOS");
    public static final String MINIMUM_SUPPORTED_DB_VERSION = "9.7";
    public static final String DEFAULT_DB_PORT = "446";
    public static final String DEFAULT_DB_NAME = "STLEC1";

    ArrayList<String> statusMessages = new ArrayList<String>();


    /**
     * conn is never assigned in this constructor, so statement creation and commit/rollback need
     * the Connection overload to have run.
     */
    public ZOSDBHandler()
    {
        productName = DEFAULT_PRODUCT_NAME;
    }

    /**
     * Any exception from the metadata lookups or createStatement is only logged. Because conn is
     * set first, a failure can leave a handler with conn but no dbVersion or commonStmt.
     */
    public ZOSDBHandler(Connection connection)
    {
        try
        {
            conn = connection;
            productName = connection.getMetaData().getDatabaseProductName();
            dbVersion = connection.getMetaData().getDatabaseProductVersion();
            commonStmt = this.createStatement();
        }
        catch (Exception ex)
        {
            CLPPlusLogger.getInstance().write(Tokens.EXCEPTION_MESSAGE + ex.getMessage());
        }
    }

    /**
     * A new Statement is created on every call; nothing is cached here.
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        return conn.createStatement();
    }

    /**
     * No notifications are printed; the method has no body.
     */
    @Override
    public void printNotifications(Settings s) throws SQLException
    {
    }

    /**
     * An empty sqlTokens array fails at sqlTokens[0]. Matching is case-sensitive, so callers must
     * pass tokens in the same case as the literals. Feedback is printed first and commit handling
     * runs second, so the message appears before any silent commit.
     */
    @Override
    public void handleCommandComplete(String[] sqlTokens, Settings s) throws SQLException
    {
        CLPPlusLogger.getInstance().entry(this,
                "handleCommandComplete(String[] sqlTokens, Settings s)");
        // If feedback is OFF, begin/declare reach the last else branch and print nothing there
        // either.
        if ((sqlTokens[0].equals("begin") || sqlTokens[0]
                .equals("declare")) && s.feedback.equals("ON"))
        {
            Utils.displayMessages(
                    "\n" + MessageUtil.getMessage("DB250000I")
                            + "\n", s);
        }
        else if (sqlTokens[0].equals("commit"))
        {
            stmtDmlCounter = 0;
            if (s.feedback.equals("ON"))
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }
        else if (sqlTokens[0].equals("rollback"))
        {
            // A rollback discards pending work, so the DML counter restarts at zero.
            stmtDmlCounter = 0;
            if (s.feedback.equals("ON"))
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }
        else if (sqlTokens[0].equals(Tokens.INSERT) || sqlTokens[0].equals(Tokens.UPDATE)
                || sqlTokens[0].equals(Tokens.DELETE))
        {
            if (s.feedback.equals("ON"))
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }
        else if (sqlTokens[0].equals(Tokens.CREATE) || sqlTokens[0].equals("drop")
                || sqlTokens[0].equals("truncate"))
        {
            // Feedback needs a second token, but the commit block below runs even for a single
            // token.
            if (s.feedback.equals("ON") && sqlTokens.length >= 2)
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }
        else
        {
            // Example: "alter" lands here and prints feedback, while "select" is excluded and
            // prints none.
            if (s.feedback.equals("ON") && !sqlTokens[0].equals(Tokens.SELECT)
                    && !sqlTokens[0].equals("declare")
                    && !sqlTokens[0].equals("begin"))
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }

        // For auto commit of insert, update and delete
        if (sqlTokens[0].equals(Tokens.INSERT) || sqlTokens[0].equals(Tokens.UPDATE)
                || sqlTokens[0].equals(Tokens.DELETE))
        {
            // Example: with autocommitRows 2 and autocommit ON, the first insert leaves the count
            // at 1 and the second reaches 2, committing and resetting to 0.
            stmtDmlCounter++;
            if (stmtDmlCounter >= s.autocommitRows && s.autocommit.equals("ON"))
            {
                stmtDmlCounter = 0;
                this.silentCommit();
            }
        }
        // For auto commit of create, drop, truncate, alter, grant and revoke
        if (sqlTokens[0].equals("drop") || sqlTokens[0].equals(Tokens.CREATE)
                || sqlTokens[0].equals("truncate")
                || sqlTokens[0].equals("alter") || sqlTokens[0].equals("grant")
                || sqlTokens[0].equals("revoke"))
        {
            this.silentCommit();
        }
    }

    @Override
    public String getSupportedVersion()
    {
        return MINIMUM_SUPPORTED_DB_VERSION;
    }

    @Override
    public void describeObject(String arg, Settings s)
    {
        CLPPlusLogger.getInstance().entry(this, "describeObject(String arg, Settings s)");
        // Entry is always logged, but the exit is logged only when the handler throws or there is
        // no connection.
        if (s.isConnectedDB)
        {
            try
            {
                CommandHandlerFactory.getCommandHandler(CommandHandlerFactory.Command.DESCRIBE).process(arg);
            }
            catch (Exception ex)
            {
                CLPPlusLogger.getInstance().write(Tokens.EXCEPTION_MESSAGE + ex.getMessage());
                CLPPlusLogger.getInstance().exit(this, "describeObject(String arg, Settings s)",
                        null);
            }
        }
        else
        {
            Utils.displayMessages(MessageUtil.getMessage("DB250201E"), s);
            CLPPlusLogger.getInstance().exit(this, "describeObject(String arg, Settings s)", null);
            return;
        }
    }

    @Override
    public void listObject(String arg, Settings s)
    {
        // It follows describeObject but uses the LIST handler and logs neither entry nor exit.
        if (s.isConnectedDB)
        {
            try
            {
                CommandHandlerFactory.getCommandHandler(CommandHandlerFactory.Command.LIST).process(arg);
            }
            catch (Exception ex)
            {
                CLPPlusLogger.getInstance().write(Tokens.EXCEPTION_MESSAGE + ex.getMessage());
            }
        }
        else
        {
            Utils.displayMessages(MessageUtil.getMessage("DB250201E"), s);
        }
    }


    @Override
    public void commit(Settings s) throws SQLException
    {
        // The confirmation ignores Settings.feedback and is reached only if conn.commit()
        // succeeds; stmtDmlCounter is not touched.
        conn.commit();
        Utils.displayMessages("\n"
                + MessageUtil.getMessage("DB250000I") + "\n", s);
    }

    @Override
    public void rollback(Settings s) throws SQLException
    {
        // The message follows a successful rollback regardless of feedback, and the DML counter
        // keeps its value.
        conn.rollback();
        Utils.displayMessages("\n"
                + MessageUtil.getMessage("DB250000I") + "\n", s);
    }

    /**
     * The port is returned as a String constant, not parsed.
     */
    @Override
    public String getDefaultDBPort() {
        return DEFAULT_DB_PORT;
    }

    @Override
    public String getDefaultDBName() {
        return DEFAULT_DB_NAME;
    }
}
