/*
 * Stand-in for the Db2 JDBC driver: it takes jdbc:db2://host:port/db and jdbc:db2:db (this machine,
 * port of the setting db2.standin.port, default 50000) and hands the work on to the H2 database of
 * the same name, served in DB2 mode by StandInServer. Statements are rewritten by StandInSql where
 * H2 lacks the Db2 syntax, and errors carry Db2's SQLSTATE and SQLCODE (StandInErrors).
 */
package com.ibm.db2.jcc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DB2Driver implements Driver {

    static final int DEFAULT_PORT = 50000;
    private static final Pattern URL = Pattern.compile("jdbc:db2:(?://([^:/]+)(?::(\\d+))?/)?([^:;/]+)[:;]?(.*)");

    static {
        try {
            DriverManager.registerDriver(new DB2Driver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        Matcher m = acceptsURL(url) ? URL.matcher(url) : null;
        if (m == null || !m.matches()) {
            return null;
        }
        String host = m.group(1) == null ? "localhost" : m.group(1);
        String port = m.group(2) != null ? m.group(2)
                : System.getProperty("db2.standin.port", String.valueOf(DEFAULT_PORT));
        Properties props = new Properties();
        if (info != null) {
            props.putAll(info);
        }
        for (String kv : m.group(4).split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) {
                props.setProperty(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
            }
        }
        Properties h2 = new Properties();
        // A type 2 connection without user runs as the instance owner, as a local Db2 connection does.
        h2.setProperty("user", props.getProperty("user", "db2inst1"));
        h2.setProperty("password", props.getProperty("password", "db2inst1"));
        try {
            Connection con = org.h2.Driver.load().connect("jdbc:h2:tcp://" + host + ":" + port + "/" + m.group(3)
                    + ";MODE=DB2;IFEXISTS=TRUE;NON_KEYWORDS=VALUE", h2);
            return StandInProxy.connection(con, url);
        } catch (SQLException e) {
            throw StandInErrors.map(e);
        }
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:db2:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 4;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
