package com.ibm.fluidquery.sforcephoenix.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

import com.ibm.fluidquery.sforcephoenix.api.auth.AuthMethod;
import com.ibm.fluidquery.sforcephoenix.api.auth.OAuthAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.core.DriverLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.HttpResult;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.QueryNode;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat;
import com.ibm.fluidquery.sforcephoenix.api.core.ValueBuilder;
import com.ibm.fluidquery.sforcephoenix.api.data.DataItem;
import com.ibm.fluidquery.sforcephoenix.api.data.DataValue;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.Loader;
import com.ibm.fluidquery.sforcephoenix.api.io.ProcedureResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowBatch;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInstance;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ForeignKey;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ProcedureParameter;
import com.ibm.fluidquery.sforcephoenix.api.parser.SqlNode;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Expression;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;
import com.ibm.fluidquery.sforcephoenix.api.type.BinaryValue;

/**
 * One connection of a driver to its data source: its settings, its logger, its authentication,
 * the web-service session it currently uses (taken from the driver's RequestPool), the statement
 * context (IoContext) and the schema map it works for. Drivers extend it with the operations of
 * their source; the SQL layer calls those hooks (reads, writes, procedures, DDL, push-down).
 */
public abstract class Connection2 implements com.ibm.fluidquery.sforcephoenix.api.io.IoSession
{
    protected final DriverInfo driver;

    protected final RecordLogger logger;

    protected final ParsedSettings options;

    private final AuthMethod authenticator;

    private final List<DriverException> warnings = new ArrayList<>();

    /** Set by the Session constructor: the session this connection works through. */
    protected Session session;

    /** The schema map the connection works for, or null. */
    protected MetadataContext metadataContext;

    /** Cleared by drivers whose procedures take no parameters on this connection. */
    protected boolean reportParametersEnabled = true;

    /** The connection properties as given to the JDBC driver. */
    protected final Properties properties = new Properties();

    private final IoContext ioContext;

    private boolean attached;

    private ErrorFactory errorFactory;

    private CloseableHttpClient httpClient;

    private ExecutorService taskExecutor;

    private long rowCount;

    private int batchSize;

    private int lastSelectReadCount;

    private boolean sortsPushedDown;

    protected Connection2(DriverInfo driver, RecordLogger logger, ParsedSettings options, AuthMethod authenticator)
    {
        this.driver = driver;
        this.logger = logger;
        this.options = options;
        this.authenticator = authenticator;
        this.ioContext = new IoContext(0);
    }

    /**
     * The connection of a driver session: io is the statement context, clientProps the parsed
     * connection options; globalProps the driver's defaults (the option definitions); config the
     * schema map, or null.
     */
    protected Connection2(DriverInfo driver, IoContext io, ParsedSettings clientProps, ParsedSettings globalProps,
        MetadataContext config)
    {
        this.driver = driver;
        this.logger = new DriverLogger(driver.getName());
        this.options = clientProps;
        this.authenticator = chooseAuthenticator(clientProps);
        this.ioContext = io != null ? io : new IoContext(0);
        this.metadataContext = config;
    }

    private static AuthMethod chooseAuthenticator(ParsedSettings settings)
    {
        String method = settings.getOptions().findByName("AuthenticationMethod") == null ? null
            : settings.getString("AuthenticationMethod");
        if (method != null && method.toUpperCase().startsWith("OAUTH"))
            return new OAuthAuthenticator(settings);
        return new AuthMethod(method == null ? "UserIDPassword" : method, true, true);
    }

    public DriverInfo getEnvironment()
    {
        return driver;
    }

    public RecordLogger getLogger()
    {
        return logger;
    }

    public ParsedSettings getSettings()
    {
        return options;
    }

    /**
     * The engine's option bits of this connection (bit 2: TINYINT values may come as hexadecimal
     * text). The CRM connection sets none.
     */
    public int getOptions()
    {
        return 0;
    }

    /**
     * Appends a data item to the builder: the bytes of a binary value, else the UTF-8 bytes of
     * its text (in single quotes when quoted is set).
     */
    public ValueBuilder createValue(ValueBuilder builder, DataItem data, boolean quoted)
    {
        Object value = data instanceof DataValue ? ((DataValue) data).getValue() : null;
        if (value instanceof BinaryValue)
            return builder.append(((BinaryValue) value).getBytes());
        if (value instanceof byte[])
            return builder.append((byte[]) value);
        return builder.append(data.appendValue(new StringBuilder(), quoted).toString()
            .getBytes(java.nio.charset.StandardCharsets.UTF_8));
    }

    public Properties getProperties()
    {
        return properties;
    }

    public AuthMethod getAuthenticator()
    {
        return authenticator;
    }

    /** The OAuth client of a connection that signs in with OAuth, else null. */
    public OAuthAuthenticator getOAuthClient()
    {
        return authenticator instanceof OAuthAuthenticator ? (OAuthAuthenticator) authenticator : null;
    }

    public Session getSession()
    {
        return session;
    }

    /** The context of the current statement: checked before each remote call. */
    public IoContext getIoContext()
    {
        return ioContext;
    }

    public MetadataContext getMetadataContext()
    {
        return metadataContext;
    }

    /** The catalog (tables and procedures) of the schema map, or null without one. */
    public CatalogMetadata getCatalog()
    {
        return metadataContext == null ? null : metadataContext.getMessageListener();
    }

    /** The procedures of the catalog that the driver defines by column definitions. */
    public com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable[] getSourceTables()
    {
        List<com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable> list = new ArrayList<>();
        CatalogMetadata catalog = getCatalog();
        for (int s = 0; catalog != null && s < catalog.getSchemaCount(); s++)
            for (com.ibm.fluidquery.sforcephoenix.api.metadata.Procedure p : catalog.getSchema(s).getProcedures())
                if (p instanceof com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable)
                    list.add((com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable) p);
        return list.toArray(new com.ibm.fluidquery.sforcephoenix.api.metadata.SourceTable[0]);
    }

    /** The version of the data source's API the driver talks (from the driver's WSDL). */
    public String getApiVersion()
    {
        return driver.getVersion();
    }

    /** Warnings are kept until the JDBC layer reports them (SQLWarning chain). */
    public void addWarning(DriverException warning)
    {
        warnings.add(warning);
    }

    /** The warnings since the last call, which clears them. */
    public List<DriverException> takeWarnings()
    {
        List<DriverException> list = new ArrayList<>(warnings);
        warnings.clear();
        return list;
    }

    public synchronized ErrorFactory getErrorFactory()
    {
        if (errorFactory == null)
            errorFactory = createErrorFactory();
        return errorFactory;
    }

    /** The error factory of the driver; drivers return their own. */
    public ErrorFactory createErrorFactory()
    {
        return new ErrorFactory(driver.getName(), getErrorLogger());
    }

    /** The logger errors are reported to. */
    public DriverLogger getErrorLogger()
    {
        return logger instanceof DriverLogger ? (DriverLogger) logger : new DriverLogger(driver.getName());
    }

    /**
     * Takes a session from the driver's pool when the connection has none, and signs it in for
     * this connection (Session.onAttach) when attach is set and that was not done yet.
     */
    public synchronized void ensureConnected(boolean attach)
    {
        if (session == null)
        {
            session = driver.getRequestPool().acquire(this);
            attached = false;
        }
        if (attach && !attached)
        {
            try
            {
                session.onAttach(this);
            }
            catch (RuntimeException e)
            {
                // A session that could not sign in is not kept for other connections.
                driver.getRequestPool().discard(this);
                session = null;
                throw e;
            }
            attached = true;
        }
    }

    /** Returns the session to the pool, which signs it off (RequestPool.closeSession). */
    public synchronized void releaseSession()
    {
        if (session != null)
        {
            driver.getRequestPool().release(this);
            session = null;
            attached = false;
        }
    }

    public synchronized CloseableHttpClient getHttpClient()
    {
        if (httpClient == null)
            httpClient = HttpClients.custom().useSystemProperties().build();
        return httpClient;
    }

    /**
     * Sends an HTTP request of the driver (REST, bulk) after checking the statement context. The
     * body of a stream format is left open for the caller (who releases the request); other
     * bodies are read whole.
     */
    public HttpResult executeRequest(HttpRequestBase request, OperationType operation, HttpContext context,
        ResponseFormat format, String logName)
    {
        ioContext.beforeCall();
        if (logger.isLoggable(Level.FINE))
            logger.entry().with("operation", operation).with("url", request.getURI()).log(Level.FINE, logName);
        try
        {
            CloseableHttpResponse response = getHttpClient().execute(request, context);
            int status = response.getStatusLine().getStatusCode();
            HttpEntity entity = response.getEntity();
            if (format == ResponseFormat.STREAM_CSV || format == ResponseFormat.STREAM_XML)
                return new HttpResult(status, null, entity == null ? null : entity.getContent(), format);
            byte[] body = entity == null ? new byte[0] : EntityUtils.toByteArray(entity);
            response.close();
            return new HttpResult(status, body, null, format);
        }
        catch (IOException e)
        {
            throw ErrorFactory.fromIOException(e);
        }
    }

    /** The most columns a table of the driver may have (no limit unless a driver sets one). */
    public int getMaxColumnsInTable()
    {
        return Integer.MAX_VALUE;
    }

    /** Refuses a table of more columns than the driver allows. */
    public void checkFieldCount(int count)
    {
        if (count > getMaxColumnsInTable())
            throw getErrorFactory().tooManyColumns(getMaxColumnsInTable());
    }

    /** Runs the read-ahead requests of cursors. */
    public synchronized ExecutorService getTaskExecutor()
    {
        if (taskExecutor == null)
            taskExecutor = Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, driver.getName() + "-read-ahead");
                t.setDaemon(true);
                return t;
            });
        return taskExecutor;
    }

    /** Counts the rows read from the data source. */
    public synchronized void addRowCount(int rows)
    {
        rowCount += rows;
    }

    public synchronized long getRowCount()
    {
        return rowCount;
    }

    public void setBatchSize(int batchSize)
    {
        this.batchSize = batchSize;
    }

    public int getBatchSize()
    {
        return batchSize;
    }

    public void setLastSelectReadCount(int count)
    {
        this.lastSelectReadCount = count;
    }

    public int getLastSelectReadCount()
    {
        return lastSelectReadCount;
    }

    /** Logs the rows from start of a write batch. */
    public void traceRows(Level level, RowBatch batch, int start, int count)
    {
        if (!logger.isLoggable(level))
            return;
        for (int i = start; i < start + count && i < batch.rows.length; i++)
            logger.entry().with("batch", batch.getBatchNumber()).with("row", i).with("values", Arrays.toString(batch.rows[i]))
                .log(level, "Connection2.traceRows");
    }

    /** Logs the error of a row of a write batch. */
    public void traceError(Level level, RowBatch batch, int row, RowResult error)
    {
        if (logger.isLoggable(level))
            logger.entry().with("batch", batch.getBatchNumber()).with("row", row).with("sqlState", error.getSQLState())
                .with("message", error.getMessage()).log(level, "Connection2.traceError");
    }

    /** The error for a hook the driver does not implement. */
    protected DriverException notSupported(String what)
    {
        return ErrorFactory.create(9936, what + " is not supported by the " + driver.getName() + " driver.");
    }

    // Hooks of the driver; the defaults stand for a driver that does not offer the operation.

    /** Called when the JDBC connection opens. */
    public void open()
    {
    }

    /** Called when the JDBC connection closes. */
    public void close()
    {
    }

    /** Opens the rows of a query; see the drivers for modifiedSince and skipWhere. */
    public RowSource openQueryCursor(Query query, long modifiedSince, boolean skipWhere)
    {
        throw notSupported("Reading rows");
    }

    public RowSource openChangedRowsCursor(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table, Expression filter,
        long since)
    {
        throw notSupported("Reading changed rows");
    }

    public long countRows(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table)
    {
        throw notSupported("Counting rows");
    }

    /** The query text the driver sends for a query. */
    public String buildSoql(Query query)
    {
        throw notSupported("Query text");
    }

    public boolean fitsInSoqlLimit(Query query)
    {
        return true;
    }

    /** Writes rows; returns the number written. */
    public int executeBatch(RowBatch rows)
    {
        throw notSupported("Writing rows");
    }

    public Loader createLoader(Loader.LoadContext context)
    {
        throw notSupported("Bulk load");
    }

    public int getBulkBatchSize(int operation)
    {
        return 0;
    }

    public Procedure[] listReports()
    {
        return new Procedure[0];
    }

    public void loadProcedureParameters(Procedure procedure)
    {
        procedure.setParameters(new ProcedureParameter[0]);
    }

    public ProcedureResult executeProcedure(Procedure procedure, ProcedureParameter[] parameters, Object[] values)
    {
        throw notSupported("CALL");
    }

    /**
     * A column to create, of the named table (null for a column of a table to create): the
     * driver's type (by its label), its length (or precision), scale and NOT NULL.
     */
    public com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor newColumnDescriptor(String table, String name, String typeLabel,
        int length, int scale, boolean required)
    {
        throw notSupported("DDL");
    }

    /** A table to create (createTableDdl) with its columns (newColumnDescriptor). */
    public com.ibm.fluidquery.sforcephoenix.api.io.DdlStatement newTableDefinition(String name,
        java.util.List<com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor> columns)
    {
        throw notSupported("CREATE TABLE");
    }

    public HashMap<String, Integer> createTableDdl(com.ibm.fluidquery.sforcephoenix.api.io.DdlStatement ddl)
    {
        throw notSupported("CREATE TABLE");
    }

    public HashMap<String, Integer> addColumn(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table,
        com.ibm.fluidquery.sforcephoenix.api.io.ColumnDescriptor column, int valueSetId)
    {
        throw notSupported("ADD COLUMN");
    }

    public HashMap<String, Integer> dropColumn(ColumnInstance column)
    {
        throw notSupported("DROP COLUMN");
    }

    public HashMap<String, Integer> dropObject(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table, boolean addScript)
    {
        throw notSupported("DROP TABLE");
    }

    public HashMap<String, Integer> addForeignKey(com.ibm.fluidquery.sforcephoenix.api.metadata.Query table,
        ColumnInstance column, ForeignKey key)
    {
        throw notSupported("ADD FOREIGN KEY");
    }

    /** The data source's time, in milliseconds. */
    public long getServerTime()
    {
        return System.currentTimeMillis();
    }

    /** The most rows one request returns (0: no limit). */
    public int getMaxRowsPerQuery()
    {
        return 0;
    }

    public int getTimeoutSeconds()
    {
        return 0;
    }

    public int getLimit()
    {
        return 0;
    }

    public void setLimit(int limit)
    {
    }

    public int getOffset()
    {
        return 0;
    }

    public void setOffset(int offset)
    {
    }

    /** Pushes LIMIT and OFFSET of a query to the driver (0: none). */
    public void setLimitOffset(Query query, int limit, int offset)
    {
    }

    /** Pushes the ORDER BY items to the driver; false (and none pushed) when one cannot be. */
    public boolean pushDownSorts(Query query, SqlNode[] order)
    {
        return false;
    }

    /** Called by drivers once they have taken over the sorts of the query being planned. */
    protected void markSortsPushedDown()
    {
        sortsPushedDown = true;
    }

    /** Whether the driver took over the sorts since the last call (which clears the mark). */
    public boolean takeSortsPushedDown()
    {
        boolean pushed = sortsPushedDown;
        sortsPushedDown = false;
        return pushed;
    }

    public boolean supportsJoinPushDown()
    {
        return false;
    }

    public boolean supportsSubqueries()
    {
        return false;
    }

    public boolean canPushDownFilter(Query query, Expression filter)
    {
        return false;
    }

    public boolean canPushDownAggregates(Query query, Expression[] aggregates)
    {
        return false;
    }

    public boolean canPushDownGroupBy(Query query, Expression[] groupBy)
    {
        return false;
    }

    /** The text of a query node as the driver renders it; returns the number of characters. */
    public int toPlainString(int restrictedTo, QueryNode query)
    {
        return 0;
    }

    /** The name of the data source instance the connection reached. */
    public String getInstanceName()
    {
        return null;
    }

    public Session getSessionBinding()
    {
        return session;
    }
}
