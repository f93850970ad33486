/*
 * Wraps a generic session around a Zephyr engine that the constructor picks by reflection from the
 * driver name, then forwards each connection operation to that engine. Reads go through execute,
 * which builds a fetcher, lets the engine prepare it, sends one GET and stores the resulting page
 * on the request context. Deletes, updates and inserts go through executeAsync, executeBatch and
 * executeUpdate. Each write first checks the table's permission, asks the engine for a body and an
 * optional URL, and otherwise builds the URL from the table template. The opened flag links
 * onAttach and reopen to onDetach, so the engine's onConnect runs only for a session that was
 * opened.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.RequestContext;
import com.ibm.fluidquery.sforcephoenix.api.RequestInfo;
import com.ibm.fluidquery.sforcephoenix.api.Response;
import com.ibm.fluidquery.sforcephoenix.api.Schema;
import com.ibm.fluidquery.sforcephoenix.api.Session;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.RequestBody;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.metadata.AbstractSchema;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetaDatabase;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.zephyr.type.AbstractValueConverter;

import java.util.ArrayList;
import java.util.logging.Level;

/**
 * ZephyrSession2 derives from Session and passes the requests of a connection
 * to its Zephyr engine.
 */
public class ZephyrSession2 extends Session
{
    /**
     * The connection's error factory, cast to ZephyrError. Construction fails with a
     * ClassCastException if the connection supplies any other factory.
     */
    private final ZephyrError handle;
    /**
     * Assigned only in the constructor, and every forwarding method below dereferences it.
     */
    private ZephyrSession engine;

    private final ParsedSettings props;
    /**
     * Set by onAttach and reopen and cleared by onDetach, which reads the prior value to decide
     * whether to call the engine.
     */
    private boolean opened = false;
    private int pages;
    /**
     * A shared empty response returned by execute and executeAsync; their real output travels
     * through the request context or through exceptions.
     */
    private static final Response NO_RESULT = new Response() {};

    public int getPages()
    {
        return pages;
    }

    public ZephyrSession getEngine()
    {
        return engine;
    }

    /**
     * The environment cast to ZephyrDriver. It feeds the reflective engine constructor, view
     * processing, and the PATCH/PUT and PUT/POST choices for writes.
     */
    public ZephyrDriver getContext()
    {
        return (ZephyrDriver) super.getEnvironment();
    }

    /**
     * Returns the error context for the session.
     *
     * @return the handle
     */
    public ZephyrError getHandle()
    {
        return handle;
    }

    /**
     * Constructs a Zephyr session for a connection.
     * The connection is not yet open.
     *
     * @param connection the implicit connection this session is for
     */
    public ZephyrSession2(Connection2 connection)
    {
        super(connection);
        handle = (ZephyrError) connection.getErrorFactory();
        props = connection.getSettings();

        // Find engine flavor.
        try
        {
            // The mapper class must have a public constructor taking (ZephyrDriver, ZephyrError,
            // ParsedSettings) and must be a ZephyrSession. A missing class or constructor, a
            // failed cast or a failing constructor is wrapped with code 9936 and rethrown, so no
            // session exists without an engine.
            final Class<?> sessionClass = MetaDatabase.
                findMapperClass(connection.getDriverInfo().getDriverName());
            engine = (ZephyrSession) sessionClass.getConstructor(ZephyrDriver.class, ZephyrError.class,
                ParsedSettings.class).newInstance(getContext(), handle, props);
        }
        catch (Exception e)
        {
            throw ErrorFactory.wrap
                (connection.traceLog, e, 9936);
        }
    }

    /**
     * {@inheritDoc}
     * Has the engine authenticate for the connection.
     *
     * @param connection the connection requesting the operation
     */
    @Override
    public void onAttach(Connection2 connection)
    {
        // Logged only when CONFIG is enabled, with the engine's session id in hex; the same
        // pattern repeats in the methods below.
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.begin("authenticate");
            logger.attribute("zi", Long.toHexString(engine.getSessionId()));
            logger.log(Level.CONFIG, getClass().getName()+".openRequest");
        }
        // A first attach resolves the base URL, while reopen calls prepareBaseUrl instead; both
        // mark the session opened.
        engine.resolveBaseUrl(connection);
        opened = true;
    }

    /**
     * Has the engine authenticate again for the connection.
     *
     * @param connection the connection requesting the operation
     */
    public void reopen(Connection2 connection)
    {
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.begin("reauthenticate");
            logger.attribute("zi", Long.toHexString(engine.getSessionId()));
            logger.log(Level.CONFIG, getClass().getName()+".reopenRequest");
        }
        engine.prepareBaseUrl(connection);
        opened = true;
    }

    /**
     * {@inheritDoc}
     * Logs out of the remote connection if the session had been opened.
     *
     * @param connection the connection requesting the operation
     */
    @Override
    public void onDetach(Connection2 connection)
    {
        // The flag is captured before it is cleared, so a second detach without a reopen in
        // between skips the engine call.
        final boolean needLogout = opened;
        opened = false;
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.begin("logout");
            logger.attribute("zi", Long.toHexString(engine.getSessionId()));
            logger.log(Level.CONFIG, getClass().getName()+".closeRequest");
        }
        // engine.onConnect runs only when the session had been opened by onAttach or reopen.
        if (needLogout)
            engine.onConnect(connection);
    }

    /**
     * Populates the metadata schema and removes the subtracted tables from it.
     *
     * @param connection the connection requesting the operation
     * @param schema the schema to populate
     */
    public void populateSchema(Connection2 connection, AbstractSchema schema)
    {
        final Schema database = (Schema) schema;

        if (logger.isLoggable(Level.CONFIG))
        {
            logger.begin("getTables");
            logger.attribute("zi", Long.toHexString(engine.getSessionId()));
            logger.log(Level.CONFIG, getClass().getName()+
               ".populateSchema");
        }
        // Subtraction runs last, so it acts on whatever populateTables and processViews have
        // placed in the schema.
        engine.populateTables(connection, database);
        getContext().processViews(engine, database, getLogger());
        // The list is null when there is nothing to remove. It is split on commas without
        // trimming, so "A,B" removes "A" and "B", while "A, B" tries " B".
        final String subtract = ((ZephyrConnection) connection).getSubtractTables();
        if (subtract != null)
        {
            for(final String target : subtract.split(","))
            {
                // A non-null return from removeTable counts as a successful removal; a name that
                // is not present is only logged.
                final boolean f
                    = database.removeTable(target, true) != null;
                // The per-table outcome is recorded only when FINE logging is enabled.
                if (logger.isLoggable(Level.FINE))
                {
                    logger.begin("getTables");
                    logger.attribute("zi", Long.toHexString(engine.getSessionId()));
                    logger.attribute("subtracttable", target);
                    logger.attribute("operation", f ? "succeeded" : "failed");
                    logger.log(Level.CONFIG, getClass().getName()+
                       ".populateSchema");
                }
            }
        }
    }

    /**
     * Retrieves the server's build status.
     *
     * @param connection the connection requesting the operation
     * @return the build status of the server
     */
    public BuildStatus getBuildStatus(Connection2 connection)
    {
        if (logger.isLoggable(Level.CONFIG))
        {
            logger.begin("version");
            logger.attribute("zi", Long.toHexString(engine.getSessionId()));
            logger.log(Level.CONFIG, getClass().getName()+".getBuildStatus");
        }
        // The build status comes from the engine's metadata call for this connection.
        return engine.getMetadata(connection);
    }

    /**
     * executes a select against the server and caches the results for subsequent fetches.
     *
     * @param connection the connection requesting the operation
     * @param info metadata about the requested query
     * @throws ConversionException on failure
     */
    @Override
    public Response execute(Connection2 connection, RequestInfo info)
    {
        // The request must be a RequestContext whose builder is a RowQueryBuilder, or these casts
        // fail.
        RequestContext request = (RequestContext) info;
        RowQueryBuilder atom = (RowQueryBuilder) request.getBuilder();
        // A template with no nodes bypasses the GET path below; the engine fetches the rows itself
        // and they are stored directly.
        if (StringUtils.isEmpty(atom.getQueryTemplate().
           getNodes()))
        {
            ArrayList<String> results = engine.
               fetchRows(connection, atom, handle, request);
            request.setRows(results);
            return NO_RESULT;
        }
        // On any page after the first, a template whose maxRows is 0 yields null rows, which ends
        // paging.
        if (request.getPageIndex() > 0 &&
           atom.getQueryTemplate().getMaxRows() == 0)
        {
            request.setRows((ArrayList<String>) null);
            return NO_RESULT;
        }
        // A template that pages by continuation but has no continuation token left on the builder
        // also ends paging with null rows.
        if (request.getPageIndex() > 0 && 
           atom.getQueryTemplate().getContinuationPath() != null &&
           atom.getContinuation() == null)
        {
            request.setRows((ArrayList<String>) null);
            return NO_RESULT;
        }
        // Through ZephyrConnection.createFetcher this becomes a ZephyrResultFetcher bound to the
        // same engine, the builder and this request.
        ZephyrResultFetcher responseStrategy = 
           (ZephyrResultFetcher) connection.createFetcher(request, null);
        try
        {
            // The engine may mark the fetcher exhausted before any request, and then no GET is
            // sent.
            engine.prepareFetch(connection, (ZephyrResultFetcher) responseStrategy);
            if (responseStrategy.isExhausted())
            {
                request.setRows((ArrayList<String>) null);
                return NO_RESULT;
            }
            connection.send(new HttpGet(((ZephyrResultFetcher) responseStrategy).getRequestUrl().toString()),
               OperationType.SELECT, (ZephyrResultFetcher) responseStrategy, "SELECT");
            // finishFetch runs on success with null and on failure with the exception, which is
            // then rethrown, so the engine sees the end of every sent fetch.
            engine.finishFetch(connection, (ZephyrResultFetcher) responseStrategy, null);
        }
        catch (ConversionException e)
        {
            engine.finishFetch(connection, (ZephyrResultFetcher) responseStrategy, e);
            throw e;
        }

        // An exhausted fetcher stores its rows and next URL with a row count of 0; otherwise the
        // fetcher's own row count is stored.
        if (responseStrategy.isExhausted())
        {
            request.setPage(responseStrategy.getRows(), 0,
               responseStrategy.getNextUrl());
        }
        else
        {
            request.setPage(responseStrategy.getRows(),
                responseStrategy.getRowCount(),
                responseStrategy.getNextUrl());
        }
        return NO_RESULT;
    }
    
    /**
     * {@inheritDoc}
     * Executes a single row delete.
     *
     * @param connection the connection requesting the operation
     * @param info the JDBC request wrapper
     * @return Result status
     */
    @Override
    public Response executeAsync(Connection2 connection, RequestInfo info)
    {
        // Called from ZephyrConnection.deleteRow with one row's values.
        WriteRequest plan = (WriteRequest) info;
        ColumnInfo[] columnDefinitions = plan.columns;
        ColumnInfo keyColumnDef = null;
        QueryTemplate table = (QueryTemplate) plan.table;
        // The permission check comes first, so a read-only table raises an error before any
        // request is built.
        if (!table.isDeletable())
        {
            throw handle.readOnlyError
               ("The table " + table.getName() + " is marked read-only.");
        }
        int keyColumnIndex = plan.keyIndex;
        Object[] pk = plan.values;

        // The engine may return null or a body without a URL; either case falls back to the
        // template path below.
        RequestBody work = engine.buildBatch((ZephyrConnection) connection,
            table, columnDefinitions, keyColumnIndex, pk);
        String currentUrl = (work == null || work.getUrl() == null) ? null : work.getUrl();

        String updatePath = null;
        if (currentUrl != null)
        {
            updatePath = currentUrl;
        }
        else
        {
            updatePath = table.getDeletePath();
            if (updatePath == null)
            {
                TemplateNode[] nodes = table.getNodes();
                updatePath = nodes[nodes.length - 1].getPath();
            }
            currentUrl = engine.getCurrentUrl() + updatePath;
            // A remaining '{' marks an unfilled placeholder in the path, and it is reported as a
            // read-only error rather than sent.
            if (currentUrl.indexOf('{') > -1)
            {
                throw handle.readOnlyError
                   ("The table " + table.getName() + " has no suitable delete path.");
            }
        
            keyColumnDef = columnDefinitions[keyColumnIndex];
            ColumnMeta column = (ColumnMeta) keyColumnDef.getMeta();
            AbstractValueConverter converter = (AbstractValueConverter)
                column.getConverter();
            // The key value is rendered through the column's converter before it is appended as
            // the last path segment.
            Object pkvalue = converter.toLiteralValue(pk[keyColumnIndex],
                column, connection);
            updatePath = currentUrl + '/' + pkvalue.toString();
        }
        
        final HttpDelete deletev =
            new HttpDelete(updatePath);
        // The active statement's command text goes with the request; a failed send surfaces as an
        // exception, not through the returned value.
        connection.send(deletev, OperationType.DELETE, null, 
           connection.getActiveStatement().getCommand().getText());
        return NO_RESULT;
    }
    
    /**
     * {@inheritDoc}
     * Executes a single row update.
     *
     * @param connection the connection requesting the operation
     * @param info the JDBC request wrapper
     * @return Result status
     */
    @Override
    public Response executeBatch(Connection2 connection, RequestInfo info)
    {
        // Called from ZephyrConnection.updateRow. It resolves the URL the same way as
        // executeAsync, but uses the update path and sends a body.
        WriteRequest plan = (WriteRequest) info;
        ColumnInfo[] columnDefinitions = plan.columns;
        QueryTemplate table = (QueryTemplate) plan.table;
        if (!table.isUpdatable())
        {
            throw handle.readOnlyError
               ("The table " + table.getName() + " is marked read-only.");
        }
        int keyColumnIndex = plan.keyIndex;
        Object[] pk = plan.values;

        // The result is dereferenced without a null check, so the engine must always return a body
        // here.
        RequestBody work = engine.buildUpdate((ZephyrConnection) connection,
           table, columnDefinitions, keyColumnIndex, pk);
        final ZephyrWriteResult result = new ZephyrWriteResult();
        // The success flag is taken from the engine's body before sending;
        // ZephyrConnection.writeRows calls afterWrite only when it is true.
        result.succeeded = work.isSucceeded();
            
        String currentUrl = work.getUrl();
        String updatePath = null;
        if (currentUrl != null)
        {
            updatePath = currentUrl;
        }
        else
        {
            updatePath = table.getUpdatePath();
            if (updatePath == null)
            {
                TemplateNode[] nodes = table.getNodes();
                updatePath = nodes[nodes.length - 1].getPath();
            }
            currentUrl = engine.getCurrentUrl() + updatePath;
            if (currentUrl.indexOf('{') > -1)
            {
                throw handle.readOnlyError
                   ("The table " + table.getName() + " has no suitable update path.");
            }
        
            ColumnInfo columnDef = columnDefinitions[keyColumnIndex];
            ColumnMeta column = (ColumnMeta) columnDef.getMeta();
            AbstractValueConverter converter = (AbstractValueConverter)
                column.getConverter();
            final Object pkvalue = converter.toLiteralValue(pk[keyColumnIndex],
                column, connection);
            updatePath = currentUrl + '/' + pkvalue.toString();
        }
        
        final HttpEntityEnclosingRequestBase request;
        // The driver flag selects PATCH; without it the update is a PUT.
        if (getContext().isPatchUpdate())
            request = new HttpPatch(updatePath);
        else
            request = new HttpPut(updatePath);

        // The engine's string body is sent with StringUtils.CONTENT_TYPE.
        StringEntity responseMetadata = new StringEntity(work.getBody(), StringUtils.CONTENT_TYPE);
        request.setEntity(responseMetadata);
        connection.send(request, OperationType.UPDATE, null, 
           connection.getActiveStatement().getCommand().getText());
        return result;
    }
    
    /**
     * {@inheritDoc}
     * Executes an insert.
     *
     * @param connection the connection requesting the operation
     * @param info the JDBC request wrapper
     * @return Result status
     */
    @Override
    public Response executeUpdate(Connection2 connection, RequestInfo info)
    {
        // Called from ZephyrConnection.insertRow. Unlike update and delete, no key is appended to
        // the URL.
        WriteRequest plan = (WriteRequest) info;
        ColumnInfo[] columnDefinitions = plan.columns;
        QueryTemplate table = (QueryTemplate) plan.table;
        if (!table.isInsertable())
        {
            throw handle.readOnlyError
               ("The table " + table.getName() + " is marked read-only.");
        }
        int keyColumnIndex = plan.keyIndex;
        Object[] pk = plan.values;

        RequestBody work = engine.
           buildInsert((ZephyrConnection) connection, (TableSource) table,
           columnDefinitions, keyColumnIndex, pk);
        final ZephyrWriteResult result = new ZephyrWriteResult();
        result.succeeded = work.isSucceeded();
            
        // An engine URL is used as is; otherwise it is the insert path or the last node's path,
        // prefixed with the current URL and rejected if it still contains '{'.
        String currentUrl = work.getUrl();
        if (currentUrl == null)
        {
            currentUrl = table.getInsertPath();
            if (currentUrl == null)
            {
                TemplateNode[] nodes = table.getNodes();
                currentUrl = nodes[nodes.length - 1].getPath();
            }
            currentUrl = engine.getCurrentUrl() + currentUrl;
            if (currentUrl.indexOf('{') > -1)
            {
                throw handle.readOnlyError
                   ("The table " + table.getName() + " has no suitable insert path.");
            }
        }
        
        final HttpEntityEnclosingRequestBase request;
        // The driver flag selects PUT; without it the insert is a POST.
        if (getContext().isPutInsert())
            request = new HttpPut(currentUrl);
        else
            request = new HttpPost(currentUrl);

        // An entity prepared by the engine takes precedence; otherwise the string body is wrapped
        // as in executeBatch.
        final HttpEntity entity = work.getEntity();
        if (entity == null)
        {
            StringEntity responseMetadata = new StringEntity(work.getBody(), StringUtils.CONTENT_TYPE);
            request.setEntity(responseMetadata);
        }
        else
        {
            request.setEntity(entity);
        }
        // The returned core connection holds the parsed JSON response, which is read below when
        // the engine gives no key.
        final com.ibm.fluidquery.sforcephoenix.api.core.Connection2 cxn =
            connection.send(request, OperationType.INSERT, null, 
               connection.getActiveStatement().getCommand().getText());

        ColumnInfo columnDef = columnDefinitions[keyColumnIndex];
        ColumnMeta column = (ColumnMeta) columnDef.getMeta();
        AbstractValueConverter converter = (AbstractValueConverter)
            column.getConverter();
        // A key generated by the engine wins; otherwise the key column's field is read from the
        // response JSON by column name and converted to a string value.
        Object pkvalue = work.getGeneratedKey();
        if (pkvalue == null)
        {
            pkvalue = converter.toStringValue((Object) cxn.getJson().
                get(column.getColumnName()).asText(),
                (Object) column, (Object) connection);
        }
        // This writes the key into plan.values. In ZephyrConnection.writeRows that array is the
        // batch row itself, so the caller's row receives the new key.
        pk[keyColumnIndex] = pkvalue;
        return result;
    }

    /**
     * Exposes the driver as the session's environment, through the same cast as getContext.
     */
    @Override
    public DriverInfo getEnvironment()
    {
        return getContext();
    }
}
