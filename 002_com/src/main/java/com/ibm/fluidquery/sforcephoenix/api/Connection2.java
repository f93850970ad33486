package com.ibm.fluidquery.sforcephoenix.api;

import java.util.ArrayList;
import java.util.List;

import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.core.Logger2;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

/**
 * One connection of a driver to its data source: its settings, its logger, its authentication and
 * the web-service session it currently uses (taken from the driver's RequestPool). Drivers extend
 * it with the operations of their source.
 */
public abstract class Connection2
{
    protected final DriverInfo driver;

    protected final Logger2 logger;

    protected final ParsedSettings options;

    private final AuthMethod authenticator;

    private final List<DriverException> warnings = new ArrayList<>();

    /** Set by the Session constructor: the session this connection works through. */
    protected Session session;

    protected Connection2(DriverInfo driver, Logger2 logger, ParsedSettings options, AuthMethod authenticator)
    {
        this.driver = driver;
        this.logger = logger;
        this.options = options;
        this.authenticator = authenticator;
    }

    public DriverInfo getEnvironment()
    {
        return driver;
    }

    public Logger2 getLogger()
    {
        return logger;
    }

    public ParsedSettings getSettings()
    {
        return options;
    }

    public AuthMethod getAuthenticator()
    {
        return authenticator;
    }

    public Session getSession()
    {
        return session;
    }

    /** Warnings are kept until the JDBC layer reports them (SQLWarning chain). */
    public void addWarning(DriverException warning)
    {
        warnings.add(warning);
    }
}
