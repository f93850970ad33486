package com.ibm.fluidquery.sforcephoenix.api;

import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;

/**
 * Shares a fixed number of sessions among connections. The first acquire sets the pool size and
 * creates a bootstrap session.
 */
public abstract class RequestPool
{
    private Map<Session, PoolEntry> entries;

    private int poolSize = 1;
    private boolean initialized = false;
    private Session bootstrapSession = null;

    /**
     * Returns the bootstrap request from this pool.
     *
     * @return the pool's initialized request
     */
    protected Session getBootstrapSession()
    {
        return bootstrapSession;
    }

    /**
     * Returns this pool's <code>PoolEntry</code> objects.
     *
     * @return the pool's entries
     */
    public Collection<PoolEntry> getEntries()
    {
        return entries.values();
    }

    /**
     * Returns a map of the given options string.
     *
     * @param options the options string to parse
     * @return the map of options
     */
    static HashMap<String, String> parseOptions(String options)
    {
        HashMap<String, String> map = new HashMap<String, String>();

        // Entries are separated by ';'. A token with no '=', or one that starts with '=', maps
        // whole to "". For example, "a=1;b" gives {a=1, b=""}. For duplicate keys, the last value
        // wins.
        String[] tokens = options.split(";");
        for (int i = 0; i < tokens.length; i++)
        {
            String token = tokens[i];
            int eq = token.indexOf('=');

            if (eq > 0)
            {
                map.put(token.substring(0, eq), token.substring(eq + 1));
            }
            else
            {
                map.put(token, "");
            }
        }

        return map;
    }

    /**
     * Returns a diff of two given options strings.
     *
     * @param request the baseline options
     * @param desired the options to compare
     * @return the diff of the given options strings
     */
    static String diffOptions(String request, String desired)
    {
        // Output format is "-k=v;" for a key only in request, "k=v1 -> v2;" for a changed value,
        // and "+k=v;" for a key only in desired. Order follows HashMap iteration.
        HashMap<String, String> map1 = parseOptions(request);
        HashMap<String, String> map2 = parseOptions(desired);

        StringBuilder diffs = new StringBuilder(512);

        for (String key1 : map1.keySet())
        {
            String val1 = map1.get(key1);
            String val2 = map2.get(key1);

            if (val2 == null)
            {
                diffs.append('-' + key1 + '=' + val1 + ';');
            }
            else
            {
                // Removing matched keys leaves only the keys new in desired for the second loop.
                map2.remove(key1);

                if (!val2.equals(val1))
                {
                    diffs.append(key1 + '=' + val1 + " -> " + val2 + ';');
                }
            }
        }

        for (String key2 : map2.keySet())
        {
            String value2 = map2.get(key2);
            diffs.append('+' + key2 + '=' + value2 + ';');
        }

        return diffs.toString();
    }

    /**
     * Returns a request with the fewest uses. This is a bookkeeping operation.
     *
     * @param conn the connection requesting a <code>Session</code> object
     * @return the least filled request
     */
    synchronized Session acquire(Connection2 conn)
    {
        ParsedSettings props = conn.getSettings();
        RecordLogger logger = conn.getLogger();

        int curSize = props.getInt("WSPoolSize");
        // The first call fixes the pool size and returns the bootstrap session without a pool
        // entry or use count.
        if (!initialized)
        {
            poolSize = curSize;
            entries = new HashMap<Session, PoolEntry>(poolSize);
            bootstrapSession = createSession(conn);
            initialized = true;

            if (logger.isLoggable(Level.FINE))
            {
                logger.entry()
                    .with("wsPoolSize", poolSize)
                    .withFlag("bootstrapping", true)
                    .with("session", bootstrapSession.getSessionId())
                    .log(Level.FINE, "PhoenixRequestPool.attach");
            }

            return bootstrapSession;
        }

        // A different pool size on later calls is only warned about, never applied.
        if (poolSize != curSize)
        {
            conn.addWarning(ErrorFactory.ignoredOption("WSPoolSize", curSize, poolSize));

            if (logger.isLoggable(Level.CONFIG))
            {
                logger.entry()
                    .message("Web Service Session pool already initialized. Ignoring wsPoolSize option.")
                    .with("current-wsPoolSize", poolSize)
                    .with("ignored-wsPoolSize", curSize)
                    .log(Level.CONFIG, "PhoenixRequestPool.attach");
            }
        }

        PoolEntry leastFilledEntry = null;
        boolean bootstrapInUse = bootstrapSession != null && !entries.containsKey(bootstrapSession);

        if (bootstrapInUse)
        {
            leastFilledEntry = new PoolEntry();
            leastFilledEntry.session = bootstrapSession;
            leastFilledEntry.useCount = 1;
            entries.put(leastFilledEntry.session, leastFilledEntry);
        }
        else if (entries.size() == poolSize)
        {
            // Once the pool is full, the entry with the smallest use count is reused; on a tie,
            // the first one found wins.
            for (PoolEntry e : entries.values())
            {
                if (leastFilledEntry == null || e.useCount < leastFilledEntry.useCount)
                {
                    leastFilledEntry = e;
                }
            }
        }

        // While the pool is not full, each acquire creates a new session.
        if (leastFilledEntry == null)
        {
            leastFilledEntry = new PoolEntry();
            leastFilledEntry.session = createSession(conn);
            entries.put(leastFilledEntry.session, leastFilledEntry);
        }

        // A pooled session serves only connections with identical options. On a mismatch, error
        // 9090 carries the diff and the use count is left unchanged.
        if (!leastFilledEntry.session.getOptionsString().equals(props.getOptionsString()))
        {
            String diffs = diffOptions(leastFilledEntry.session.getOptionsString(), props.getOptionsString());

            if (logger.isLoggable(Level.FINE))
            {
                logger.entry()
                    .withText("leastFilled.request", leastFilledEntry.session.getOptionsString())
                    .withText("sessionOptions", props.getOptionsString())
                    .withText("diffs", diffs)
                    .log(Level.FINE, "PhoenixRequestPool.attach");
            }

            throw ErrorFactory.create(9090, diffs);
        }

        leastFilledEntry.useCount++;

        if (logger.isLoggable(Level.FINE))
        {
            logger.entry()
                .withFlag("reusingBootstrapSession", bootstrapInUse)
                .with("useCount", leastFilledEntry.useCount)
                .with("request", leastFilledEntry.session.getSessionId())
                .log(Level.FINE, "PhoenixRequestPool.attach");
        }

        return leastFilledEntry.session;
    }

    /**
     * Releases the given session. This is a bookkeeping operation.
     *
     * @param conn the connection releasing this resource to the pool
     */
    synchronized void release(Connection2 conn)
    {
        Session session = conn.getSession();
        RecordLogger logger = conn.getLogger();

        // A connection with no session has nothing to release.
        if (session == null)
        {
            if (logger.isLoggable(Level.FINE))
            {
                logger.entry()
                    .withText("session", (String) null)
                    .log(Level.FINE, "PhoenixRequestPool.detach");
            }

            return;
        }

        if (entries.containsKey(session))
        {
            PoolEntry entry = entries.get(session);

            // The session is closed before its use count is lowered.
            closeSession(conn);
            entry.useCount--;

            if (logger.isLoggable(Level.FINE))
            {
                logger.entry()
                    .with("newUseCount", entry.useCount)
                    .with("session", session.getSessionId())
                    .log(Level.FINE, "PhoenixRequestPool.detach");
            }

            // Extra releases cannot push the count below zero.
            if (entry.useCount < 0)
            {
                entry.useCount = 0;
            }
            // Its session was closed above; once no connection uses it, the pool forgets it.
            if (entry.useCount == 0)
            {
                discard(conn);
            }
        }
        else
        {
            // A session without a pool entry, such as the bootstrap session, is closed directly.
            if (logger.isLoggable(Level.FINE))
            {
                logger.entry()
                    .with("session", session.getSessionId())
                    .log(Level.FINE, "PhoenixRequestPool.detach");
            }

            closeSession(conn);
            discard(conn);
        }
    }

    /**
     * Forgets the connection's session, which could not sign in: it serves no connection after.
     *
     * @param conn the connection whose session failed
     */
    synchronized void discard(Connection2 conn)
    {
        Session session = conn.getSession();
        if (session == bootstrapSession)
        {
            bootstrapSession = null;
            initialized = false;
        }
        if (entries != null)
        {
            entries.remove(session);
        }
    }

    /**
     * Creates a new session for the given connection. Subclasses must implement this method to
     * fulfill the needs of the relevant protocol(s).
     *
     * @param conn the connection requesting the new session
     * @return the newly created session
     */
    protected abstract Session createSession(Connection2 conn);

    /**
     * Closes the given session. Subclasses must implement this method to fulfill the needs of the
     * relevant protocol(s).
     *
     * @param conn the connection releasing the session
     */
    protected abstract void closeSession(Connection2 conn);

    /**
     * An entry item used to provide a lookup table for pooled sessions.
     */
    protected class PoolEntry
    {
        /**
         * The use count of this entry.
         */
        private int useCount = 0;

        /**
         * The underlying session associated with this entry.
         */
        private Session session = null;

        /**
         * @return the session
         */
        public Session getSession()
        {
            return session;
        }
    }
}
