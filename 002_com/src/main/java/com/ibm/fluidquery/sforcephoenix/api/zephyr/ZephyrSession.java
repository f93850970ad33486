/*
 * Base class for session logic. Each instance takes a process-wide unique id and starts from the
 * driver's base URL. When no base URL is configured, it resolves one from the connection, at most
 * once. Many methods are hooks with neutral defaults (no-ops, false, -1 or null) that subclasses
 * override. The default fetchRows reports the table as missing. The build methods turn column
 * values into JSON or entity request bodies through PayloadBuilder.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.fasterxml.jackson.databind.node.ObjectNode;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import com.ibm.fluidquery.sforcephoenix.api.AbstractCursor;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.ExecutionContext;
import com.ibm.fluidquery.sforcephoenix.api.ExecutionResult;
import com.ibm.fluidquery.sforcephoenix.api.Profile;
import com.ibm.fluidquery.sforcephoenix.api.StatementContext;
import com.ibm.fluidquery.sforcephoenix.api.core.IdSource;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.RequestBody;
import com.ibm.fluidquery.sforcephoenix.api.core.SqlFormatter;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.metadata.ColumnInfo;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.Query;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;

import java.net.URISyntaxException;
import java.util.ArrayList;

public abstract class ZephyrSession {

    protected final ZephyrError errors;
    protected final ZephyrDriver driver;
    protected final ParsedSettings connectionProperties;
    /**
     * Seeded once from IdSource when the class loads. Each constructor increments it before use,
     * so the first id is one above the seed.
     */
    private static long sessionCounter = IdSource.nextId();
    private final long sessionId;

    public ZephyrSession(ZephyrDriver driver, ZephyrError errors, ParsedSettings connectionProperties) {
        this.errors = errors;
        this.driver = driver;
        this.connectionProperties = connectionProperties;
        // The increment runs under the class monitor, so no two sessions share an id.
        synchronized (ZephyrSession.class) {
            sessionId = ++sessionCounter;
        }
        // This is null when the descriptor has no *base entry, and resolveBaseUrl may fill it
        // later.
        baseUrl = this.driver.getBaseUrl();
    }

    public ZephyrDriver getDriver() {
        return driver;
    }

    public long getSessionId() {
        return sessionId;
    }


    protected String baseUrl = null;
    /**
     * Keeps resolution to a single attempt, even when that attempt fails.
     */
    private boolean baseUrlResolved = false;

    public void resolveBaseUrl(Connection2 connection) throws ConversionException {
        // If resolveUri throws URISyntaxException, the URL stays null. The flag is already set, so
        // later calls do not retry, and getCurrentUrl returns null.
        if (baseUrl == null && !baseUrlResolved) {
            baseUrlResolved = true;
            try {
                baseUrl = connection.resolveUri("", null).toASCIIString();
            } catch (URISyntaxException x) {
                //ignore
            }
        }
    }

    public void prepareBaseUrl(Connection2 connection) throws ConversionException {
        resolveBaseUrl(connection);
    }

    public void onConnect(Connection2 connection) throws ConversionException {
    }

    protected ZephyrMetadata metadata = null;

    public ZephyrMetadata getMetadata(Connection2 connection) throws ConversionException {
        // Created lazily under this session's monitor, so concurrent callers share one
        // ZephyrMetadata.
        synchronized (this) {
            if (metadata == null) {
                metadata = new ZephyrMetadata(driver);
            }
        }
        return metadata;
    }

    public void requireTables(Connection2 connection, Profile profile) throws ConversionException {
        // A profile without tables is rejected with an unchecked RuntimeException that names the
        // driver, not with a ConversionException.
        if (profile.tableCount() == 0) {
            throw new RuntimeException("Missing table definitions in profile for driver " + driver.getName());
        }
    }

    public void beforeRequest(HttpRequestBase method, OperationType op) throws ConversionException {

    }

    public void afterResponse(CloseableHttpResponse method, OperationType op) {

    }

    public void onExecute(ExecutionContext execution,
                          ExecutionResult executionResult,
                          RowQueryBuilder rowQueryBuilder) throws ConversionException {

    }

    public String getCurrentUrl() {
        return baseUrl;
    }

    public long countRows(Connection2 connection, Query query) {
        // The default result is -1 for every query unless a subclass overrides this.
        return -1;
    }

    //whether a single query expression can be supported by the service
    public boolean canPushDown(Connection2 connection, com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.query.QueryExpression expr) {
        // By default nothing is pushed down, whether for a single expression or an array.
        return false;
    }

    public boolean canPushDownAll(Connection2 connection, com.ibm.fluidquery.sforcephoenix.api.query.Query query, com.ibm.fluidquery.sforcephoenix.api.query.QueryExpression[] array) {
        return false;
    }

    public void logFailure(
            String sql,
            Exception x,
            long elapsed)
            throws ConversionException {
    }

    public ArrayList<String[]> fetchRows(Connection2 connection,
                                         RowQueryBuilder rowQueryBuilder,
                                         ZephyrError errors,
                                         ExecutionResult result) throws ConversionException {
        // Sessions that do not override this fail every fetch with error 9910 for the query
        // template's table name.
        throw errors.noSuchTable(rowQueryBuilder.getQueryTemplate().getTableName());
    }


    public void onStart(Connection2 connection, StatementContext statementContext) throws ConversionException {
    }

    public void onFailure(Connection2 connection, StatementContext statementContext, Throwable x) throws ConversionException {
    }

    public final ParsedSettings getProperties() {
        return this.connectionProperties;
    }

    public ConversionException createRequestError(
            OperationType invokeOperation,
            SqlFormatter sqlFormatter,
            com.ibm.fluidquery.sforcephoenix.api.core.Connection2 connection,
            HttpRequestBase method,
            String requestBody,
            boolean useOldTrace) {

        // The formatter renders the request against the connection, and the error is built from
        // that text together with the HTTP method.
        String formatted = sqlFormatter.formatRequest(connection);
        return this.errors.requestError(method, connection, formatted);
    }

    protected RequestBody buildInsert(ZephyrConnection connection, TableSource meta, ColumnInfo[] columns,
                                      int columnCount, Object[] data) {
        return buildJsonRequest(connection, columns, columnCount, data, OperationType.INSERT);
    }

    protected RequestBody buildUpdate(ZephyrConnection connection, TableSource meta, ColumnInfo[] columns,
                                      int columnCount, Object[] data) {
        return buildJsonRequest(connection, columns, columnCount, data, OperationType.UPDATE);
    }

    protected RequestBody buildBatch(ZephyrConnection connection, QueryTemplate query, ColumnInfo[] columns,
                                     int length, Object[] argv) {

        // The default is no batch body, so callers get null unless a subclass builds one.
        return null;
    }

    protected RequestBody buildJsonRequest(ZephyrConnection connection, ColumnInfo[] columns,
                                           int columnCount, Object[] data, OperationType operation) {
        ObjectNode node = StringUtils.mapper.createObjectNode();
        RequestBody body = new RequestBody();

        // fillNode fills the node first. The content string is taken afterwards so that it matches
        // the JSON body.
        body.setJsonBody(PayloadBuilder.fillNode(node, connection, columns, columnCount, data, operation));
        body.setContent(node.toString());
        return body;


    }

    //builds entity-based requests
    protected RequestBody buildEntityRequest(ZephyrConnection connection, ColumnInfo[] columns,
                                             int columnCount, Object[] data, OperationType operationType) {
        RequestBody body = new RequestBody();
        // Flagged as not repeatable, unlike the JSON bodies, which leave that setting at its
        // default.
        body.setRepeatable(false);
        body.setEntity(PayloadBuilder.buildEntity(connection, columns, columnCount, data, operationType));
        return body;
    }

    public AbstractCursor createResult(ZephyrConnection connection, com.ibm.fluidquery.sforcephoenix.api.query.Query query, RowQueryBuilder rowQueryBuilder) {
        // Results are read through a PagedResultReader unless a subclass returns another cursor.
        return new PagedResultReader(connection, query, rowQueryBuilder);
    }
}
