package com.ibm.clpplus.common;

import java.sql.Connection;

/**
 * The shell's session settings (its SET variables and connection state). One instance per shell.
 */
public class Settings
{
    private static final Settings settings = new Settings();

    /** SET FEEDBACK: "ON" prints a message after each completed command. */
    public String feedback = "ON";

    /** SET AUTOCOMMIT: "ON" commits after every autocommitRows insert, update or delete. */
    public String autocommit = "ON";

    public int autocommitRows = 1;

    /** Set by the shell on connect, together with the connection that DESCRIBE and LIST use. */
    public boolean isConnectedDB = false;

    public Connection connection;

    public static Settings getSettings()
    {
        return settings;
    }
}
