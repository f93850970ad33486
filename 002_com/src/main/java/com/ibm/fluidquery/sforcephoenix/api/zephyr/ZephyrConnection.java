package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.CallContext;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.QueryBuilder;
import com.ibm.fluidquery.sforcephoenix.api.RangeHint;
import com.ibm.fluidquery.sforcephoenix.api.RequestContext;
import com.ibm.fluidquery.sforcephoenix.api.ResultFetcher;
import com.ibm.fluidquery.sforcephoenix.api.Schema;
import com.ibm.fluidquery.sforcephoenix.api.Session;
import com.ibm.fluidquery.sforcephoenix.api.StatementBase;
import com.ibm.fluidquery.sforcephoenix.api.core.BuildContext;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.SqlFormatter;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.io.PropertySource;
import com.ibm.fluidquery.sforcephoenix.api.io.RowBatch;
import com.ibm.fluidquery.sforcephoenix.api.io.RowResult;
import com.ibm.fluidquery.sforcephoenix.api.io.RowSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetaDatabase;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.Predicate;
import com.ibm.fluidquery.sforcephoenix.api.query.Query;

import java.io.InputStream;
import java.util.Map;

/**
 * ZephyrConnection is the connection object for Zephyr. 
 * It passes its requests to the engine of its session.
 */
public class ZephyrConnection extends Connection2
{
    /**
     * This field is for source control.
     */
    private static String footprint = "$Revision$";

    static final byte[] resourceBytes = com.ibm.fluidquery.sforceutil.ResourceData.BYTES;
    
    /**
     * Cache of tables by name.
     */
    private Map<String, QueryTemplate> tableCache;

    /**
     * Constructs a Zephyr connection instance.
     * 
     * @param environment the jdbc driver metadata
     * @param source the source of the connection
     * @param properties the connection properties specified by the caller
     * @param requestProperties the request properties
     * @param result the database metadata implementation
     */
    public ZephyrConnection(DriverInfo environment, 
        PropertySource source,
        ParsedSettings properties, ParsedSettings requestProperties,
        MetaDatabase result)
    {
        super(environment, source, properties, requestProperties, result);
    }
    
    /**
     * Returns the session for this connection.
     * @return the session
     */
    public ZephyrSession2 getSession()
    {
        // Returns null when the connection has no session.
        return ((ZephyrSession2) session);
    }

    /**
     * Returns the correct error factory for this connection.
     * 
     * @return the ZephyrError
     */
    @Override
    public ErrorFactory createErrorFactory()
    {
        return new ZephyrError(driver.getDriverName(), getTraceLog());
    }

    /**
     * Does not need to perform any work. 
     */
    @Override
    public void open()
    {
    }

    /**
     * Does not need to perform any work. 
     */
    @Override
    public void close()
    {
    }

    /**
     * Returns the error factory for this connection.
     * 
     * @return the ZephyrError
     */
    public ZephyrError getConnectionHandle()
    {
        return (ZephyrError) 
            (ZephyrError) super.getErrorFactory();
    }
    
    /**
    * Creates an edge to the Zephyr schema.
    * 
    * @param pq the parsed query
    * @param flags ignored
    * @param parseQuery ignored
    * 
    * @return the edge
    */
    @Override
    public RowSource createRowSource(Query pq,
    	long flags, boolean parseQuery)
    {
        // Without a session there is no engine, so the row source is refused before anything is
        // built.
        if (session == null)
        {
            throw errors.
               create(9506);
        }
    
        RowQueryBuilder columnList = new RowQueryBuilder(pq, this,
            getConnectionHandle());
        return getEngine().
            openRows(this, pq, columnList);
    }
    
    public ConditionPruner newStatement()
    {
        return new ConditionPruner();
    }

    public ResultFetcher newFetcher(QueryBuilder request, 
        RequestContext plan)
    {
        // Unlike createFetcher, this takes the plan directly, not from the request.
        final ZephyrSession engine = getEngine();
        return new ZephyrResultFetcher(engine, 
            (RowQueryBuilder) request, plan);
    }

    /**
     * Always returns true.
     * 
     * @param pq the parsed query
     * @return true
     */
    @Override
    public boolean requiresLocalProcessing(Query pq)
    {
        return true;
    }

    /**
     * Returns the remote request built for the specified parsed query.
     * @param q the parsed query
     * @return the remote request
     */
    @Override
    public String toRemoteQuery(Query q)
    {
        RowQueryBuilder columnList = new RowQueryBuilder(q, this,
            getConnectionHandle());
        // The remote text is built with this connection's fetch size.
        final StringBuilder result = columnList.buildRow(null,
            new BuildContext(this, null, (RowQueryBuilder) columnList,
            null, 0, this.getFetchSize(), 0, 0, true));
        return result.toString();
            
    }
    
    /**
     * Passes the request to the engine before it is sent.
     * 
     * @param request Zephyr http request
     * @param operation SELECT, INSERT, DELETE, or UPDATE operation type
     */
    @Override
    public final void onRequest(HttpRequestBase request, 
        OperationType operation)
    {
        // The engine is null when there is no session. The hooks are then skipped and the request
        // still goes out.
        if (getEngine() != null)
        {
            getEngine().beforeRequest(request, operation);
        }
    }

    /**
     * Passes the response to the engine.
     * 
     * @param response Zephyr http response
     * @param operation SELECT, INSERT, DELETE, or UPDATE operation type
     */
    @Override
    public final void onResponse(CloseableHttpResponse response,
            OperationType operation)
    {
        if (getEngine() != null)
        {
            getEngine().afterResponse(response, operation);
        }
    }

    /**
     * Prepares an exception for the specified operation.
     * 
     * @param command Zephyr metadata request
     * @param query request information
     * @param cxn the implicit connection
     * @param request the operation request
     * @param errorMessage alternate message
     * @param close before or after displacement
     * @return exception
     */
    @Override
    public ConversionException createError(OperationType command, 
        SqlFormatter query, 
        com.ibm.fluidquery.sforcephoenix.api.core.Connection2 cxn, 
        HttpRequestBase request, String errorMessage, boolean close)
    {
        // The engine's error takes precedence. The base version is used only when there is no
        // session.
        if (getEngine() != null)
        {
            return getEngine().createRequestError(command, query, 
                cxn, request, errorMessage, close);
        }
        return super.createError(command, query, cxn, 
            request, errorMessage, close);
    }

    /**
     * Performs exception logging and invokes super implementation.
     * 
     * @param msg message for the consumer
     * @param e the cause
     * @param rt the runtime of the call in millisecond
     */
    @Override
    public void logError(String msg, Exception e, long rt)
    {
        // The engine logs first, and the base logging always follows.
        if (getEngine() != null)
        {
            getEngine().logFailure(msg, e, rt);
        }
        super.logError(msg, e, rt);
    }

    /**
     * Sends an update, delete, or insert request for each row of the batch.
     * @param b the wire format values for one batch
     * @return the number of rows written without error
     */
    @Override
    public int writeRows(RowBatch b)
    {
        // One WriteRequest serves every row, and only its values change. Every row uses the
        // batch's first key index as its key column.
        int numRows = b.rows.length;
        int numDisplaced = 0;
        QueryTemplate table = (QueryTemplate)
           b.source.getTable();
        WriteRequest request =
            new WriteRequest(table, b.columns,
                b.keyIndexes[0], null);
        for (int i = 0; i < numRows; ++i)
        {
            try
            {
                request.values = b.rows[i];
                // Operation 2 deletes, 1 inserts and 3 updates. Any other code throws for that
                // row.
                if (b.operation == 2)
                {
                    deleteRow(request);
                }
                else if (b.operation == 1)
                {
                    if (insertRow(request))
                    {
                        afterWrite(request);
                    }
                }
                else
                {
                    if (b.operation != 3)
                    {
                        throw errors.create(9073);
                    }
                    if (updateRow(request))
                    {
                        afterWrite(request);
                    }
                }
                // A row is counted once it raises no exception. An insert or update reported as
                // not succeeded still counts; it only skips afterWrite.
                ++numDisplaced;
            }
            catch (ConversionException e)
            {
                // A failure is recorded with the statement id and row index, and the loop goes on
                // with the next row.
                final RowResult result = new RowResult(
                   b.getStatementId(), i);
                result.setErrorCode(e.getErrorCode());
                result.setMessage(e.getMessage());
                result.setDetail(e.getDetail());
                b.addResult(result);
            }
        }
        return numDisplaced;
    }
    
    /**
     * Called after a successful insert or update; does nothing.
     * 
     * @param plan the write request
     */
    private void afterWrite(WriteRequest plan)
    {
    }
    
    /**
     * Sends the delete request.
     * 
     * @param plan the write request
     */
    private void deleteRow(WriteRequest plan)
    {
        session.
            executeAsync((Connection2) this, plan);
    }
    
    /**
     * Sends the insert request.
     * 
     * @param plan the write request
     * 
     * @return success or fail
     */
    private boolean insertRow(WriteRequest plan)
    {
        ZephyrWriteResult result = (ZephyrWriteResult)
            session.executeUpdate(this, plan);
        return result.succeeded;
    }
    
    /**
     * Sends the update request.
     * 
     * @param plan the write request
     * 
     * @return success or fail
     */
    private boolean updateRow(WriteRequest plan)
    {
        ZephyrWriteResult result = (ZephyrWriteResult)
            session.executeBatch(this, plan);
        return result.succeeded;
    }


    /**
     * Returns the code of the database product.
     *
     * @return the code
     */
    @Override
    public String getDatabaseCode()
    {
        return ((ZephyrProduct) getCatalog().getProduct()).getCode();
    }

    /**
     * Returns the engine
     * @return the engine, or null without a session
     */
    public ZephyrSession getEngine()
    {
        return session == null ? null : 
           ((ZephyrSession2) session).getEngine();
    }
    
    /**
     * This method always returns null.
     */
    public InputStream openStream(long utopSleepMillis, 
       String connectionType)
    {
        return null;
    }

    /**
     * Delegates the request to the remote connection.
     */
    public BuildStatus getBuildStatus()
    {
        // Requires a session, because there is no null check.
        return ((ZephyrSession2) session).
           getBuildStatus(this);
    }

	public void loadSchema(Schema database)
	{
	    // The schema is filled from the engine only while no table cache exists. Otherwise nothing
	    // happens.
	    if (tableCache == null)
	    {
            ((ZephyrSession2) session).
                populateSchema(this, database);
            return;
        }
	}

    
    /**
     * Retrieve the connection options, including the driver's default options.
     * @return A map of all connection options
     */
    @Override
    public Map<String, String> getConnectionOptions()
    {
        // Raw map, so driver default keys must be Strings or the cast below fails.
        Map basicProps = super.getConnectionOptions(); 
        final Map<?, ?> driverProps = ((ZephyrDriver) driver).getDefaultOptions();
        if (driverProps != null)
        {
            for (Map.Entry<?, ?> core :driverProps.entrySet())
            {
                basicProps.putIfAbsent((String) core.getKey(), core.getValue());
            }
        }
        return basicProps;
    }

    public int getFetchSize()
    {
        // No range check on this path, so a negative WSFetchSize is returned as it is.
        return computeFetchSize(false);
    }

    private int computeFetchSize(boolean e)
    {
    	int pageSize = ((ZephyrDriver) driver).getPageSize();
    
        // A driver page size below 1 falls back to the declared default of WSFetchSize.
        if (pageSize <1)
        {
        	pageSize = (Integer) (getProperties().getDefinitions().
                lookup("WSFetchSize").getDefaultValue());
        }
        int result = getProperties().getInt("WSFetchSize");
        if (e)
        {
            // When checking, WSFetchSize must lie in 0..pageSize inclusive.
            if (result < 0 || result > pageSize)
            {
                throw errors.invalidRange("WSFetchSize", 0, pageSize);
            }
        }
        // 0 means use the page size. With page size 200, a setting of 0 gives 200 and a setting of
        // 50 gives 50.
        if (result == 0)
        {
        	result = pageSize;
        }
        return result;
    }

    /**
     * Resolves the subtraction tables.
     * @return the table list, or null for no redactions
     */
    private String resolveSubtractTables() 
    {
        String s = options.getString("SubtractTables");

        // A blank option is treated as absent.
        if (s != null && s.trim().length() == 0)
        {
            s = null;
        }

        final String internal = ((ZephyrDriver) driver).getInternalOption();
        // With ShowInternalTables true and an internal option present, that option joins the list
        // once. With internal "X", "A" becomes "A,X" and "A,X" stays as it is.
        if (options.getBoolean("ShowInternalTables") &&
           internal != null)
        {
           if (s == null)
		   {
			   s = internal;
		   }
		   else
		   {
               if (StringUtils.indexOfToken
                    (s, internal, ',') == -1)
               {
                   s += "," + internal;
               }
		   }
        }
        return s;
    }

    
    /**
     * Returns the internal list of tables to redact from the client.
     * @return returns the table list, or null for no redactions
     */
    public String getSubtractTables() 
    {
        return resolveSubtractTables();
    }
    
    /**
     * Has the engine count the rows.
     * 
     * @param q the parser query
     * @return the number of rows
     */
    @Override
    public long countTableRows(com.ibm.fluidquery.sforcephoenix.api.metadata.Query q)
    {
        // This and the push-down checks below call the engine without a null check, so they
        // require a session.
        return getEngine().countRows(this, q);
    }

    /**
     * @param parsedQuery parser query
     * @param where predicate to test after pruning
     * @return whether it can be pushed down
     */
    @Override
    public boolean isPushable(Query parsedQuery, 
       Predicate where)
    {
        return getEngine().
            canPushDown(this, parsedQuery, where);
    }

    /**
     * @param parsedQuery parser query
     * @param where predicates to test after pruning
     * @return whether it can be pushed down
     */
    @Override
    public boolean areAllPushable(Query parsedQuery, 
       Predicate[] where)
    {
        return getEngine().
            canPushDownAll(this, parsedQuery, where);
    }

    /**
     * Reads the limit clause
     * @param parsedQuery parser query
     * @return the limit, or Integer.MAX_VALUE without one
     */
    public int getLimit(Query parsedQuery)
    {
        RangeHint limit =  
            (RangeHint) parsedQuery.getRange();
        if (limit == null)
        {
            // No range clause means no limit, reported as Integer.MAX_VALUE.
            return Integer.MAX_VALUE;
        }
        else
        {
            return limit.getSize();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public ResultFetcher createFetcher
        (RequestContext request, 
        CallContext tc)
    {
        return new ZephyrResultFetcher(this.getEngine(),
            (RowQueryBuilder) request.getBuilder(),
            request);
    }

    @Override
    public StatementBase createStatement ()
    {
        return newStatement();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Session currentSession ()
    {
        return getSession ();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ErrorFactory getErrorFactory ()
    {
        return getConnectionHandle ();
    }
}
