/*
 * Both handlers read the catalog through the JDBC DatabaseMetaData of the shared Settings
 * connection, so a connection must be set before either runs. Names typed by the user are
 * converted to the case in which the database stores unquoted names before the lookup. Output goes
 * line by line through Utils.println with the shell's settings. An unknown object or a bad LIST
 * kind becomes an SQLException carrying an SQLSTATE.
 */
package com.ibm.clpplus.server.common.command;

import com.ibm.clpplus.common.Settings;
import com.ibm.clpplus.util.Utils;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

/**
 * The shell commands that read the catalog of the connected database (Settings.connection).
 * DESCRIBE [schema.]name prints the columns of a table or view. LIST TABLES|VIEWS [schema] prints
 * the tables or views.
 */
public class CommandHandlerFactory
{
    public enum Command
    {
        DESCRIBE, LIST
    }

    public interface CommandHandler
    {
        void process(String arg) throws SQLException;
    }

    public static CommandHandler getCommandHandler(Command command)
    {
        // Any command other than DESCRIBE gets the LIST handler.
        return command == Command.DESCRIBE ? CommandHandlerFactory::describe
                : CommandHandlerFactory::list;
    }

    private static DatabaseMetaData metaData() throws SQLException
    {
        return Settings.getSettings().connection.getMetaData();
    }

    /** Names as the catalog holds them when they were written unquoted. */
    private static String identifier(DatabaseMetaData md, String name) throws SQLException
    {
        if (name == null || name.isEmpty())
            return null;
        // For example, on a database that stores upper case, emp becomes EMP; on one that stores
        // mixed case, the name is left unchanged.
        return md.storesUpperCaseIdentifiers() ? name.toUpperCase(Locale.ROOT)
                : md.storesLowerCaseIdentifiers() ? name.toLowerCase(Locale.ROOT) : name;
    }

    private static void describe(String arg) throws SQLException
    {
        DatabaseMetaData md = metaData();
        // The limit of 2 splits at the first dot only: hr.emp gives schema hr and table emp, while
        // emp alone uses the connection's current schema.
        String[] parts = arg.trim().split("\\.", 2);
        String schema = parts.length == 2 ? identifier(md, parts[0]) : md.getConnection().getSchema();
        String table = identifier(md, parts[parts.length - 1]);
        Settings s = Settings.getSettings();
        int count = 0;
        try (ResultSet rs = md.getColumns(null, schema, table, "%"))
        {
            while (rs.next())
            {
                // The header is printed only once a first column row arrives, so a missing object
                // prints nothing before the error below.
                if (count++ == 0)
                    Utils.println(String.format("%-30s %-20s %10s %6s %s", "COLUMN NAME",
                            "DATA TYPE", "LENGTH", "SCALE", "NULLS"), s);
                Utils.println(String.format("%-30s %-20s %10d %6d %s",
                        rs.getString("COLUMN_NAME"), rs.getString("TYPE_NAME"),
                        rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
                        rs.getString("IS_NULLABLE").startsWith("Y") ? "Y" : "N"), s);
            }
        }
        if (count == 0)
            throw new SQLException("The object " + arg.trim() + " was not found.", "42704");
    }

    private static void list(String arg) throws SQLException
    {
        DatabaseMetaData md = metaData();
        String[] words = arg.trim().split("\\s+");
        String kind = words[0].toUpperCase(Locale.ROOT);
        if (!kind.equals("TABLES") && !kind.equals("VIEWS"))
            throw new SQLException("LIST takes TABLES or VIEWS, not " + words[0] + ".", "42601");
        String type = kind.equals("TABLES") ? "TABLE" : "VIEW";
        // Without a schema word, the null pattern leaves the search unnarrowed by schema, so
        // objects of every schema are listed.
        String schema = words.length > 1 ? identifier(md, words[1]) : null;
        Settings s = Settings.getSettings();
        Utils.println(String.format("%-30s %-30s", "SCHEMA", "NAME"), s);
        try (ResultSet rs = md.getTables(null, schema, "%", new String[] { type }))
        {
            while (rs.next())
                Utils.println(String.format("%-30s %-30s", rs.getString("TABLE_SCHEM"),
                        rs.getString("TABLE_NAME")), s);
        }
    }
}
