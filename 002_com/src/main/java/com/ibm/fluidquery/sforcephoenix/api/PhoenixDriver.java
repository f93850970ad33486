package com.ibm.fluidquery.sforcephoenix.api;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Map;
import java.util.TreeMap;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.sforcephoenix.api.props.DefaultsLoader;
import com.ibm.fluidquery.sforcephoenix.api.props.SessionDialog;
import com.ibm.fluidquery.sforcephoenix.api.props.SettingsLoader;
import com.ibm.fluidquery.sforcephoenix.jdbc.CloudDriver;
import com.ibm.fluidquery.sforcephoenix.portal.InteractiveSql;

/**
 * The JDBC driver of an adapter of the framework (jdbc:datadirect:&lt;name&gt;://host;options).
 * Each driver registers itself, its adapter and its option definitions by name; its
 * ImplConnection (a PhoenixImplConnection) opens the SQL layer with them.
 */
public abstract class PhoenixDriver extends CloudDriver
{
    /** What a driver registered. */
    public static final class Registration
    {
        public final PhoenixDriver driver;

        public final DriverInfo adapter;

        public final SettingsLoader settings;

        public final DefaultsLoader defaults;

        Registration(PhoenixDriver driver, DriverInfo adapter, SettingsLoader settings, DefaultsLoader defaults)
        {
            this.driver = driver;
            this.adapter = adapter;
            this.settings = settings;
            this.defaults = defaults;
        }
    }

    /** Keys are case-insensitive; the first registration of a name wins. */
    private static final Map<String, Registration> REGISTRY = new TreeMap<String, Registration>(String.CASE_INSENSITIVE_ORDER);

    /**
     * Registers a driver under its name with DriverManager and the framework. The two classes
     * are the schema map's row mapper and serializer (null for the defaults).
     */
    protected static void registerDriver(String name, PhoenixDriver driver, DriverInfo adapter, SettingsLoader settings,
        DefaultsLoader defaults, Class<?> mapperClass, Class<?> serializerClass)
    {
        synchronized (REGISTRY)
        {
            if (REGISTRY.containsKey(name))
                return;
            REGISTRY.put(name, new Registration(driver, adapter, settings, defaults));
        }
        try
        {
            DriverManager.registerDriver(driver);
        }
        catch (SQLException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The registration of the named driver, or null. */
    public static Registration lookup(String name)
    {
        synchronized (REGISTRY)
        {
            return REGISTRY.get(name);
        }
    }

    /** The names the drivers registered, in order of name. */
    public static String[] getRegisteredNames()
    {
        synchronized (REGISTRY)
        {
            return REGISTRY.keySet().toArray(new String[0]);
        }
    }

    @Override
    protected String getDefaultLogConfigFile(BaseConnectionProperties connProps)
    {
        return null;
    }

    /** The libraries the driver bundles. */
    protected String[] getBundledJars()
    {
        return new String[0];
    }

    /** The files of the driver's configuration portal. */
    protected String[] getResourceFiles()
    {
        return new String[0];
    }

    public static void sleepQuietly(long millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The command line: with no arguments prints the driver's name and version; with a URL lists
     * the tables it reaches; with a URL and a SELECT prints the rows; -sql starts the shell and -setup the connection dialog.
     */
    public void runCommandLine(String[] args)
    {
        String name = getName();
        System.out.println(name + " JDBC driver " + getMajorVersion() + "." + getMinorVersion());
        if (args.length == 0)
        {
            System.out.println("usage: jdbc:" + com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource.getSubProtocolPrefix() + ":"
                + subProtocol() + "://host;User=...;Password=... [select]");
            System.out.println("       -sql [script]   the interactive SQL shell (HELP lists its commands)");
            System.out.println("       -setup [url]    the dialog that edits and tests a connection URL");
            return;
        }
        if (args[0].equalsIgnoreCase("-setup"))
        {
            String url = args.length > 1 ? args[1] : name;
            new SessionDialog(url).showDialog(url);
            return;
        }
        if (args[0].equalsIgnoreCase("-sql"))
        {
            new InteractiveSql(this).main(java.util.Arrays.copyOfRange(args, 1, args.length));
            return;
        }
        try (Connection c = connect(args[0], new java.util.Properties()))
        {
            if (c == null)
                throw new SQLException("The URL is not one of this driver: " + args[0]);
            if (args.length == 1)
            {
                DatabaseMetaData md = c.getMetaData();
                try (ResultSet rs = md.getTables(null, null, "%", null))
                {
                    while (rs.next())
                        System.out.println(rs.getString("TABLE_SCHEM") + "." + rs.getString("TABLE_NAME"));
                }
                return;
            }
            try (Statement st = c.createStatement(); ResultSet rs = st.executeQuery(args[1]))
            {
                int n = rs.getMetaData().getColumnCount();
                StringBuilder head = new StringBuilder();
                for (int i = 1; i <= n; i++)
                    head.append(i > 1 ? " | " : "").append(rs.getMetaData().getColumnLabel(i));
                System.out.println(head);
                while (rs.next())
                {
                    StringBuilder row = new StringBuilder();
                    for (int i = 1; i <= n; i++)
                        row.append(i > 1 ? " | " : "").append(rs.getString(i));
                    System.out.println(row);
                }
            }
        }
        catch (SQLException e)
        {
            System.err.println(e.getSQLState() + " " + e.getMessage());
        }
    }
}
