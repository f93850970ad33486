/*
 * Adapts the shared DefaultDBHandler behaviour to one database product: it supplies the default
 * port, the database name and the minimum version, and it reacts to each finished SQL statement.
 * The Connection constructor reads product metadata and opens commonStmt, which later calls depend
 * on. After each statement, handleCommandComplete first decides whether to print the DB250000I
 * feedback message. It then counts insert/update/delete statements toward a silent auto-commit and
 * commits DDL and privilege statements at once. Describe and list requests go to the command
 * handlers from CommandHandlerFactory, but only while Settings reports a connected database.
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

public class IDSDBHandler extends DefaultDBHandler
{
    /**
     * Resolved from message resources, so the no-arg constructor has a product name without any
     * live connection.
     */
    public static final String DEFAULT_PRODUCT_NAME = MessageUtil
            .getMRIString("CLPPLUS_IBM_INFORMIX_DATA_SERVER");
    public static final String MINIMUM_SUPPORTED_DB_VERSION = "11.5";
    public static final String DEFAULT_DB_PORT = "9089";
    public static final String DEFAULT_DB_NAME = "stores_demo";


    /**
     * Only productName is set; conn stays unset here, so createStatement, commit and rollback need
     * the Connection constructor (or conn set elsewhere) first.
     */
    public IDSDBHandler()
    {
        productName = DEFAULT_PRODUCT_NAME;
    }

    /**
     * conn is assigned before the metadata calls, so it is kept even if a later step throws. Any
     * failure is only logged, which can leave dbVersion or commonStmt unset.
     */
    public IDSDBHandler(Connection connection)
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
     * Each call opens a new Statement on conn; the Connection constructor uses it to build
     * commonStmt.
     */
    @Override
    public Statement createStatement() throws SQLException
    {
        return conn.createStatement();
    }

    /**
     * The empty body means nothing is printed for this handler.
     */
    @Override
    public void printNotifications(Settings s) throws SQLException
    {
    }

    /**
     * sqlTokens needs at least one element, or sqlTokens[0] throws. The first token is matched
     * with case-sensitive equals against lowercase literals and Tokens constants. The feedback
     * text is the same in every branch; the branches differ only in counter resets and extra
     * conditions.
     */
    @Override
    public void handleCommandComplete(String[] sqlTokens, Settings s) throws SQLException
    {
        CLPPlusLogger.getInstance().entry(this,
                "handleCommandComplete(String[] sqlTokens, Settings s)");
        // With feedback OFF, begin or declare falls through to the final else, where the feedback
        // check fails again, so nothing prints.
        if ((sqlTokens[0].equals("begin") || sqlTokens[0]
                .equals("declare")) && s.feedback.equals("ON"))
        {
            Utils.displayMessages(
                    "\n" + MessageUtil.getMessage("DB250000I")
                            + "\n", s);
        }
        else if (sqlTokens[0].equals("commit"))
        {
            // An explicit commit ends the transaction, so the pending DML count starts again from
            // zero.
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
            // A lone "create" or "drop" token prints nothing here, yet the DDL block below still
            // commits.
            if (s.feedback.equals("ON") && sqlTokens.length >= 2)
            {
                Utils.displayMessages("\n"
                        + MessageUtil.getMessage("DB250000I")
                        + "\n", s);
            }
        }
        else
        {
            // Catch-all for statements such as alter, grant and revoke, which do get feedback;
            // select never does.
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
            // Example: with autocommitRows 3 and autocommit ON, the third DML statement raises the
            // count to 3, which resets it and commits. With autocommit OFF the count keeps growing
            // until a commit or rollback token resets it.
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
        // The exit is logged only on the failure or not-connected paths; a successful describe
        // logs no exit.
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
        // This repeats the describe flow with the LIST handler, without entry or exit logging.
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
        // The message shows whatever the feedback setting, and only after commit returns without
        // throwing. stmtDmlCounter is left unchanged.
        conn.commit();
        Utils.displayMessages("\n"
                + MessageUtil.getMessage("DB250000I") + "\n", s);
    }

    @Override
    public void rollback(Settings s) throws SQLException
    {
        // As with commit, the message is skipped if rollback throws, and the DML count is not
        // reset.
        conn.rollback();
        Utils.displayMessages("\n"
                + MessageUtil.getMessage("DB250000I") + "\n", s);
    }

    @Override
    public String getDefaultDBPort() {
        return DEFAULT_DB_PORT;
    }

    @Override
    public String getDefaultDBName() {
        return DEFAULT_DB_NAME;
    }
}
