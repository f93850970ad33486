package com.ibm.fluidquery.sforcephoenix.api;

import org.apache.http.protocol.HttpContext;
import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.core.IdSource;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.io.SessionCounters;

/**
 * A generic <code>Session</code> base class, separate from the Phoenix Session.
 */
public abstract class Session implements SessionCounters
{
    /**
     * The driver information for this session.
     */
    private final DriverInfo environment;

    /**
     * The logger associated with this session.
     */
    protected final RecordLogger logger;

    /**
     * The options string represents the textual composition of the connection options. This value is
     * used to compare connection instances.
     */
    private final String optionsString;

    /**
     * The most recent time this session was accessed, in milliseconds.
     */
    private long lastAccessTime;

    /**
     * The authentication credentials used by this session.
     */
    private final AuthMethod authenticator;

    /**
     * Counter from which session identifiers are assigned.
     */
    private static long sessionCounter = IdSource.initialValue();

    /**
     * The unique identifier for this session.
     */
    private final long sessionId;

    /**
     * The number of requests that have been made from this session.
     */
    private int requestCount = 0;

    /**
     * The number of bytes transferred over this session.
     */
    private long byteCount = 0;

    /**
     * The number of errors that have occurred during the session.
     */
    private int errorCount = 0;

    /**
     * The number of retries made during the session.
     */
    private int retryCount = 0;

    /**
     * The number of active requests associated with this session.
     */
    private int activeCount = 0;

    /**
     * Creates a new session from the given connection.
     *
     * @param conn
     *            the parent connection object
     */
    public Session(Connection2 conn)
    {
        logger = conn.getLogger();
        environment = conn.getEnvironment();
        optionsString = conn.getSettings().getOptionsString();
        authenticator = conn.getAuthenticator();
        // Registers this session on the connection as part of construction.
        conn.session = this;

        // Ids come from one static counter, incremented under the environment's lock; the first id
        // is one more than IdSource.initialValue().
        synchronized (environment)
        {
            this.sessionId = ++Session.sessionCounter;
        }
    }

    /**
     * Tracks the current connection state for the session when a connection attaches.
     *
     * @param conn
     *            the connection associated with the session
     */
    public abstract void onAttach(Connection2 conn);

    /**
     * Tracks the current connection state for the session when a connection detaches.
     *
     * @param conn the parent connection object
     */
    public abstract void onDetach(Connection2 conn);

    /**
     * Executes a provided <code>RequestInfo</code> object. The base implementation returns
     * <code>null</code>.
     *
     * @param conn
     *            the connection with which the request is associated.
     * @param request
     *            the <code>RequestInfo</code> object to execute
     * @return the result of the execution
     */
    public Response execute(Connection2 conn, RequestInfo request)
    {
        // The base class runs nothing; subclasses override the execute methods they support.
        return null;
    }

    /**
     * Executes a provided <code>RequestInfo</code> object asynchronously. The base implementation
     * returns <code>null</code>.
     *
     * @param conn
     *            the connection with which the request is associated.
     * @param request
     *            the <code>RequestInfo</code> object to execute
     * @return the result of the execution request
     */
    public Response executeAsync(Connection2 conn, RequestInfo request)
    {
        return null;
    }

    /**
     * Executes a batch <code>RequestInfo</code> object. The base implementation returns
     * <code>null</code>.
     *
     * @param conn
     *            the connection with which the request is associated.
     * @param request
     *            the <code>RequestInfo</code> object to execute
     * @return the result of the execution
     */
    public Response executeBatch(Connection2 conn, RequestInfo request)
    {
        return null;
    }

    /**
     * Executes an update <code>RequestInfo</code> object. The base implementation returns
     * <code>null</code>.
     *
     * @param conn
     *            the connection with which the request is associated.
     * @param request
     *            the <code>RequestInfo</code> object to execute
     * @return the result of the execution
     */
    public Response executeUpdate(Connection2 conn, RequestInfo request)
    {
        return null;
    }

    /**
     * Gets the driver environment.
     *
     * @return the driver environment
     */
    public DriverInfo getEnvironment()
    {
        return environment;
    }

    /**
     * Retrieves this session's logger.
     *
     * @return the session's logger
     */
    public RecordLogger getLogger()
    {
        return logger;
    }

    /**
     * Gets the session's options string in its canonical form.
     *
     * @return this session's options in canonicalized form
     */
    public String getOptionsString()
    {
        return optionsString;
    }

    /**
     * Updates the access time for this session and returns its new value.
     *
     * @return the new last access time
     */
    public final long touch()
    {
        // Stores and returns the same timestamp, so callers see the value that was recorded.
        return lastAccessTime = System.currentTimeMillis();
    }

    /**
     * Gets the most recent time this session was accessed, in milliseconds.
     *
     * @return the last access time
     */
    final long getLastAccessTime()
    {
        return lastAccessTime;
    }

    /**
     * Returns the session's unique identifier.
     *
     * @return this id of this session
     */
    public long getSessionId()
    {
        return sessionId;
    }

    /**
     * Gets the number of requests for this session.
     *
     * @return this session's request count
     */
    @Override
    public int getRequestCount()
    {
        return requestCount;
    }

    /**
     * Increments the number of requests this session has processed.
     */
    @Override
    public void recordRequest(boolean active)
    {
        // Counts every call, whatever the active flag says.
        requestCount++;
    }

    /**
     * Resets the session's current request count.
     *
     * @param requestCount the request count to set
     */
    @Override
    public void setRequestCount(int requestCount)
    {
        this.requestCount = requestCount;
    }

    /**
     * Not supported at this level; always throws.
     *
     * @return never returns normally
     */
    @Override
    public int getTotalRequests()
    {
        // The "Total" counters are never available from this class.
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    /**
     * Not supported at this level; always throws.
     *
     * @return never returns normally
     */
    @Override
    public int getTotalErrors()
    {
        throw new UnsupportedOperationException("\"Total\" methods only applicable at Session level");
    }

    /**
     * Gets the session bytes read.
     *
     * @return the bytes read
     */
    @Override
    public long getByteCount()
    {
        return byteCount;
    }

    /**
     * Adds the given byte count to the total.
     *
     * @param byteCount the byteCount to add
     */
    @Override
    public void addBytes(int byteCount)
    {
        // An int is added to a long total, so the total can grow past int range.
        this.byteCount += byteCount;
    }

    /**
     * Sets the session's byte count.
     *
     * @param byteCount the bytes to set
     */
    @Override
    public void setByteCount(long byteCount)
    {
        this.byteCount = byteCount;
    }

    /**
     * Gets the error count.
     *
     * @return the error count
     */
    @Override
    public int getErrorCount()
    {
        return errorCount;
    }

    /**
     * Increments the error count.
     */
    @Override
    public void incrementErrorCount()
    {
        this.errorCount++;
    }

    /**
     * Decrements the error count.
     */
    @Override
    public void decrementErrorCount()
    {
        // The decrement has no lower bound, so the count can go below zero.
        this.errorCount--;
    }

    /**
     * Sets the error count.
     *
     * @param errorCount the error count to set
     */
    @Override
    public void setErrorCount(int errorCount)
    {
        this.errorCount = errorCount;
    }

    /**
     * Gets the retry count.
     *
     * @return the retry count
     */
    @Override
    public int getRetryCount()
    {
        return retryCount;
    }

    /**
     * Increments the retry count.
     */
    @Override
    public void incrementRetryCount()
    {
        this.retryCount++;
    }

    /**
     * Decrements the retry count.
     */
    @Override
    public void decrementRetryCount()
    {
        // No lower bound here either.
        this.retryCount--;
    }

    /**
     * Sets the retry count.
     *
     * @param retryCount the retry count to set
     */
    @Override
    public void setRetryCount(int retryCount)
    {
        this.retryCount = retryCount;
    }

    /**
     * Gets the active count.
     *
     * @return the active count
     */
    @Override
    public int getActiveCount()
    {
        return activeCount;
    }

    /**
     * Increments the active count.
     */
    @Override
    public void incrementActiveCount()
    {
        // Counter updates here are plain field changes with no locking in this class.
        activeCount ++;
    }

    /**
     * Decrements the active count.
     */
    @Override
    public void decrementActiveCount()
    {
        // The decrement has no lower bound.
        activeCount --;
    }

    /**
     * Sets the active count.
     *
     * @param activeCount the active count to set
     */
    @Override
    public void setActiveCount(int activeCount)
    {
        this.activeCount = activeCount;
    }

    /**
     * Gets the authenticator for this session.
     *
     * @return the authenticator associated with the session
     */
    public AuthMethod getAuthenticator()
    {
        return this.authenticator;
    }

    /**
     *
     * @return the HTTP context for this session.
     */
    public HttpContext getHttpContext()
    {
        // The base session has no HTTP context.
        return null;
    }
}
