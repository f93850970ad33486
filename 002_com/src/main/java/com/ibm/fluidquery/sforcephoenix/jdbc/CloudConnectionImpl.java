/*
 * Fits the base JDBC connection implementation to a source without a server. The transaction hooks
 * do nothing, isolation is always NONE, and the savepoint operations throw SQLState HYC00. Server
 * parameters, attributes, the user and the database name are all read from or written to
 * connectionProperties. initializeConnection stores the BaseConnection and merges the given
 * properties, so it runs before anything reads them. addDriverProperties finds the driver's option
 * definitions through the name that getName returns.
 */
package com.ibm.fluidquery.sforcephoenix.jdbc;

import java.net.Socket;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Objects;
import java.util.Properties;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriverPropertyInfos;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseStatementFactory;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionImpl;
import com.ibm.fluidquery.sforcephoenix.api.PhoenixDriver;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionSpec;
import com.ibm.fluidquery.sforcephoenix.api.props.OptionType;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;

/**
 * The JDBC side of a connection to a cloud data source: no server socket, no transactions (each
 * request commits on its own), no savepoints, one catalog and schemas of the driver's catalog.
 * Drivers of the framework (PhoenixImplConnection) open the connection, run its statements and
 * describe its metadata.
 */
public abstract class CloudConnectionImpl extends ConnectionImpl
{
    /** The JDBC connection this implementation serves. */
    protected BaseConnection connection;

    /** The log configuration the connection uses: the one given, else the driver's default. */
    public static String chooseLogConfigFile(Object configured, String defaultFile)
    {
        // An empty text counts as not configured: "" gives defaultFile, and any non-empty value is
        // used through its toString.
        return configured != null && configured.toString().length() > 0 ? configured.toString() : defaultFile;
    }

    @Override
    public void initializeConnection(BaseConnectionProperties pp, BaseConnection conn, BaseExceptions ex) throws SQLException
    {
        // A null pp leaves connectionProperties unchanged; otherwise its entries replace any
        // existing values under the same keys.
        this.connection = conn;
        if (pp != null)
            connectionProperties.putAll(pp);
    }

    @Override
    protected BaseStatementFactory createStatementFactory() throws SQLException
    {
        // Each statement factory is built over this implementation, so its statements see these
        // connection properties.
        return new BaseStatementFactory(this);
    }

    /** The name the driver registered its options under (PhoenixDriver.registerDriver). */
    public abstract String getName();

    /**
     * The driver's options (its settings, then its configuration defaults), with their defaults
     * and choices (Driver.getPropertyInfo, the portal).
     */
    @Override
    protected void addDriverProperties(BaseDriverPropertyInfos infos)
    {
        // An unregistered name gives null, which gives an empty loader array, so no property is
        // added.
        PhoenixDriver.Registration r = PhoenixDriver.lookup(getName());
        // Settings are listed before configuration defaults, and each loader's options are listed
        // in the order its definitions give.
        for (SettingsLoader loader : r == null ? new SettingsLoader[0] : new SettingsLoader[] {r.settings, r.defaults})
            for (OptionSpec o : loader.getDefinitions().getAll())
            {
                // For an ENUM option, getMin holds the array of choice labels; every other type
                // has no choices.
                String[] choices = o.getType() == OptionType.ENUM ? (String[]) o.getMin() : null;
                // An enum default is an index into the choices: with choices {"A", "B"} and
                // default 1, the value shown is "B". Other defaults are used as they are.
                Object value = choices != null && o.getDefaultValue() != null ? choices[((Number) o.getDefaultValue()).intValue()] : o.getDefaultValue();
                // Null entries are filtered out of the choices passed on, and a null default is
                // passed as null rather than "null".
                infos.addProperty(o.getName(), o.getDescription(), value == null ? null : value.toString(),
                    choices == null ? null : Arrays.stream(choices).filter(Objects::nonNull).toArray(String[]::new), false);
            }
    }

    /**
     * There is no server to read settings from.
     */
    @Override
    protected void readServerSettings() throws SQLException
    {
    }

    /**
     * Like endTransaction, rollbackTransaction and commitTransaction below, does nothing, so the
     * base class's transaction calls pass without effect.
     */
    @Override
    protected void startTransaction() throws SQLException
    {
    }

    @Override
    protected void endTransaction() throws SQLException
    {
    }

    @Override
    protected void rollbackTransaction() throws SQLException
    {
    }

    @Override
    protected void commitTransaction() throws SQLException
    {
    }

    @Override
    protected int getTransactionIsolation() throws SQLException
    {
        // Matches supportsTransactions returning false.
        return Connection.TRANSACTION_NONE;
    }

    /** The calendar (default zone) the connection's date values are read in; callers set it before each use. */
    private final Calendar calendar = Calendar.getInstance();

    /**
     * Returns the same instance on every call, so a field one caller sets is still set for the
     * next caller.
     */
    public Calendar getCalendar()
    {
        return calendar;
    }

    /**
     * The level is ignored; getTransactionIsolation still reports NONE afterwards.
     */
    @Override
    protected void setTransactionIsolation(int level) throws SQLException
    {
    }

    @Override
    public void applyProperties(Properties properties) throws SQLException
    {
        // A null argument is ignored, and given values replace existing ones.
        if (properties != null)
            connectionProperties.putAll(properties);
    }

    @Override
    public String getServerParameter(String name) throws SQLException
    {
        // Gives null when the property is absent.
        return connectionProperties.getProperty(name);
    }

    @Override
    public void setAttribute(String name, Object value) throws SQLException
    {
        // A null value is ignored and keeps any earlier value; any other value is stored as its
        // toString.
        if (value != null)
            connectionProperties.put(name, value.toString());
    }

    @Override
    protected String escapeSqlString(String sql) throws SQLException
    {
        // Doubles each single quote: it's becomes it''s.
        return sql.replace("'", "''");
    }

    @Override
    protected String escapeIdentifierString(String sql) throws SQLException
    {
        // Doubles each double quote: a"b becomes a""b.
        return sql.replace("\"", "\"\"");
    }

    @Override
    protected String[] getAdditionalTableTypes()
    {
        return new String[0];
    }

    @Override
    protected boolean supportsStoredProcedureCall()
    {
        return false;
    }

    @Override
    public boolean supportsMultiStatements()
    {
        return false;
    }

    @Override
    protected String getCatalog() throws SQLException
    {
        // No catalog name is reported.
        return null;
    }

    @Override
    public Socket getSocket()
    {
        // No socket exists, so callers get null.
        return null;
    }

    @Override
    public String getDatabaseName()
    {
        // Gives null unless a databaseName property was given.
        return connectionProperties.getProperty("databaseName");
    }

    @Override
    public int getDriverFeatureLevel()
    {
        return 0;
    }

    @Override
    protected boolean isBatchSupported(int type)
    {
        // No statement type runs as a batch.
        return false;
    }

    private static SQLException noSavepoints()
    {
        // All four savepoint operations throw this SQLState HYC00 exception.
        return new SQLException("Savepoints are not supported.", "HYC00");
    }

    @Override
    protected void releaseSavepoint(String name) throws SQLException
    {
        throw noSavepoints();
    }

    @Override
    protected void setNamedSavepoint(String name) throws SQLException
    {
        throw noSavepoints();
    }

    @Override
    protected void rollbackToNamedSavepoint(String name) throws SQLException
    {
        throw noSavepoints();
    }

    @Override
    protected void releaseSavepointAlias(String name) throws SQLException
    {
        throw noSavepoints();
    }

    @Override
    public boolean supportsTransactions()
    {
        return false;
    }

    @Override
    public boolean supportsSchemas()
    {
        return true;
    }

    @Override
    public boolean supportsSynonyms()
    {
        return false;
    }

    @Override
    public void reset() throws SQLException
    {
    }

    @Override
    protected String getCurrentUser() throws SQLException
    {
        // Gives null when no User property is set.
        return connectionProperties.getProperty("User");
    }

    @Override
    public boolean supportsArrays()
    {
        return false;
    }

    @Override
    public boolean supportsRowIds()
    {
        return false;
    }

    @Override
    public boolean supportsGeneratedKeys()
    {
        return false;
    }

    @Override
    public boolean supportsLocators()
    {
        return false;
    }

    @Override
    public boolean supportsStructs()
    {
        return false;
    }

    @Override
    protected boolean supportsCatalogFunctions()
    {
        return true;
    }

    @Override
    protected boolean isSameIdentifier(String first, String second) throws SQLException
    {
        // "Account" and "ACCOUNT" count as the same identifier.
        return first.equalsIgnoreCase(second);
    }

    @Override
    public int[] getFeatureFlags() throws SQLException
    {
        return new int[0];
    }
}
