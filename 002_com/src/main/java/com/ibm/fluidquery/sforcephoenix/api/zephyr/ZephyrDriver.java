/*
 * Builds a driver for one name from the descriptor that MetaDatabase finds for it. Descriptor
 * entries that start with '*' become fixed options: base and OAuth URLs, URL and parameter limits,
 * HTTP verb choices, and CSV and case handling. Entries that start with '*default.' become default
 * options. The first instance built for a name goes into a static registry that findDriver reads.
 * The driver creates connections, session factories, metadata sources and query visitors, but
 * refuses row readers and writers. A Session per name is created lazily and serves as both table
 * cache and type system.
 */
package com.ibm.fluidquery.sforcephoenix.api.zephyr;

import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.ErrorFactory;
import com.ibm.fluidquery.sforcephoenix.api.Profile;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
import com.ibm.fluidquery.sforcephoenix.api.core.DriverConfig;
import com.ibm.fluidquery.sforcephoenix.api.core.DriverDescriptor;
import com.ibm.fluidquery.sforcephoenix.api.core.RecordLogger;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.RecordSource;
import com.ibm.fluidquery.sforcephoenix.api.io.RowReader;
import com.ibm.fluidquery.sforcephoenix.api.io.RowWriter;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetaDatabase;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataSource;
import com.ibm.fluidquery.sforcephoenix.api.metadata.WriteTarget;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.QueryVisitor;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;
import com.ibm.fluidquery.sforceutil.BooleanLiterals;
import com.ibm.fluidquery.sforcephoenix.sql.SqlException;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

public class ZephyrDriver extends DriverInfo {

    /**
     * The serializer's public constructor that takes a Connection2. It stays null when no
     * serializer is registered for the driver name, and createQueryVisitor then returns null.
     */
    private Constructor<?> expressionVisitorCtor = null;

    /**
     * findDriver reads this registry. The constructor only adds a name that is not yet present, so
     * the first instance built for a name stays registered.
     */
    private static final Map<String,ZephyrDriver> drivers;

    /**
     * Built in the constructor as a ZephyrDriverConfig. The host, login, timeout, retry, paging,
     * token, instance, API version and proxy getters all delegate to it.
     */
    private DriverConfig metadataHolder;

    private final String baseUrlOption;

    private final String oauthUrl;

    private final String fieldsOption;
    private final boolean emptyFieldsAsNull;
    private final String resultsOption;
    private final boolean caseSensitive;
    private final String internalOption;
    private final int maxUrlLength;
    private final int maxParams;
    private final boolean bulkable;
    private final boolean csvHeaders;
    private final boolean patchUpdate;
    private final boolean putInsert;

    /**
     * Filled from '*default.<name>' descriptor entries and only handed out as copies by
     * getDefaultOptions.
     */
    private final Map<String,String> defaultOptions;

    /**
     * All instances share this map, keyed by driver name, so drivers with the same name get the
     * same Session; getTableCache reads and writes it under the map's lock.
     */
    private static final Map<String,Session> tableCache;

    static {
        drivers = new HashMap<>();
        tableCache = new HashMap<>();
    }

    public ZephyrDriver(String driverName){
        super(driverName);

        // A missing serializer is allowed. A serializer without a public (Connection2) constructor
        // makes construction fail with error 9936.
        Class<?> serializer = MetaDatabase.findSerializerClass(driverName);
        if (serializer != null){
            try {
                expressionVisitorCtor = serializer.getConstructor(new Class[]{
                        Connection2.class});
            } catch (NoSuchMethodException | SecurityException e) {
                throw ErrorFactory.build(null,e,
                        9936,
                        new Object[]{"Something is wrong with the expression visitor "+serializer.getName()});
            }
        }

        DriverDescriptor properties = MetaDatabase.findDriverDescriptor(driverName);

        // nonEmpty turns blank descriptor values into null, so callers need to test these options
        // only for null.
        this.baseUrlOption = nonEmpty(properties.get("*base"));

        this.oauthUrl = nonEmpty(properties.get("*oauth"));

        this.fieldsOption = nonEmpty(properties.get("*fields"));

        this.internalOption = nonEmpty(properties.get("*internal"));

        this.resultsOption = nonEmpty(properties.get("*results"));

        this.bulkable = BooleanLiterals.isTrue(properties.get("*bulkable"));

        this.caseSensitive = BooleanLiterals.isTrue(properties.get("*casesensitive"));

        // Defaults to true, and only an explicit false literal turns CSV headers off. bulkable and
        // caseSensitive work the other way and need an explicit true.
        this.csvHeaders =  !BooleanLiterals.isFalse(properties.get("*csvheaders"));

        String tmp = properties.get("*maxurl");
        // An absent or empty value gives 4000, and "8000" gives 8000. A non-numeric value throws
        // NumberFormatException out of the constructor.
        this.maxUrlLength = StringUtils.isEmpty(tmp) ? 4000 : Integer.parseInt(tmp);

        tmp = properties.get("*maxparam");
        // An absent or empty value gives 0.
        this.maxParams = StringUtils.isEmpty(tmp) ? 0 : Integer.parseInt(tmp);

        tmp = properties.get("*emptyfields");
        // Defaults to true when unset. Any value other than a true literal, such as "false", turns
        // it off.
        this.emptyFieldsAsNull = StringUtils.isEmpty(tmp) || BooleanLiterals.isTrue(tmp);

        tmp = properties.get("*httpupdate");
        // The match ignores case, so "patch" and "PATCH" both set the flag, while any other verb
        // or no value leaves it false. *httpinsert below works the same way with PUT.
        this.patchUpdate = !StringUtils.isEmpty(tmp) && tmp.equalsIgnoreCase("PATCH");

        tmp = properties.get("*httpinsert");
        this.putInsert = !StringUtils.isEmpty(tmp) && tmp.equalsIgnoreCase("PUT");

        this.defaultOptions = new HashMap<>();

        this.metadataHolder = new ZephyrDriverConfig(this, "");

        //"*default.<name>" entries become default options keyed by <name>
        for (Map.Entry<String,String> def : properties.entrySet()){
            if (def.getKey().startsWith("*default.")){
                // substring(9) drops the nine-character prefix, so "*default.timeout" becomes the
                // key "timeout".
                defaultOptions.put(def.getKey().substring(9), def.getValue());
            }
        }

        if (!drivers.containsKey(driverName)){
            drivers.put(driverName, this);
        }
    }

    @Override
    public String getVersion() {
        return "2";
    }

    @Override
    public Connection2 createConnection(IoContext io, ParsedSettings sessionProperties, ParsedSettings connectionProperties, MetaDatabase metaDatabase) {
        return new ZephyrConnection(this, io, sessionProperties, connectionProperties, metaDatabase);
    }

    @Override
    public RequestPool createTranslator() {
        return new ZephyrSessionFactory();
    }

    @Override
    public MetadataSource createMetadataSource(MetaDatabase metaDatabase, ParsedSettings settings) {
        return new ZephyrMetadataSource(metaDatabase, this, settings);
    }

    @Override
    public RowWriter createWriter(WriteTarget writeTarget) {
        // No row writer or reader is offered, and both calls always throw a not-supported error.
        throw ErrorFactory.notSupported("");
    }

    @Override
    public RowReader createReader() {
        throw ErrorFactory.notSupported("");
    }

    @Override
    public QueryVisitor createQueryVisitor(Connection2 connection) {
        // Without a serializer no visitor is created, and the caller receives null.
        if (expressionVisitorCtor == null)
            return null;
        try {
            // Each connection gets a new visitor. Any failure, including an exception thrown by
            // the serializer constructor, is rethrown as error 9940 carrying the constructor name
            // and the message.
            return (QueryVisitor) expressionVisitorCtor.newInstance(connection);
        } catch (Exception e) {
            throw connection.errors().build(e,
                    9940,
                    new Object[]{expressionVisitorCtor.getName(),e.getMessage()});
        }
    }

    @Override
    public DriverConfig getMetadataHolder() {
        return metadataHolder;
    }

    /**
     * Returns null for a name that no instance has registered.
     */
    public static ZephyrDriver findDriver(String driverName){
        return drivers.get(driverName);
    }

    private static String nonEmpty(String s) {
        return StringUtils.isEmpty(s) ? null : s;
    }

    /**
     * Reads the pending views (table name to view value) from the profile's metadata source, which
     * must be a ZephyrMetadataSource. Each view is applied to the matching table, which must be a
     * QueryTemplate. Tables missing from the profile are skipped with a FINE missing_pseudo_table
     * event. A null pending-view map ends the call after the first log entry.
     */
    final void processViews(ZephyrSession session, Profile p, RecordLogger logger) {
        Map<String,String> pendingViews = ((ZephyrMetadataSource)p.getMetadataSource()).getPendingViews();
        // Each log record is guarded by isLoggable, so describe only runs when FINE is enabled.
        if (logger.isLoggable(Level.FINE)) {
            logger.begin();
            logger.with("zi", Long.toHexString(session.getSessionId()));
            logger.with("pendingViews", describe(pendingViews));
            logger.log(Level.FINE, this.getClass().getName() + ".processViews");
        }
        if (pendingViews == null)
            return;
        for (Map.Entry<String,String> view : pendingViews.entrySet()) {
            String table = view.getKey();
            if (logger.isLoggable(Level.FINE)) {
                logger.begin();
                logger.with("zi", Long.toHexString(session.getSessionId()));
                logger.with("key", describe(table));
                logger.with("pendingViews", describe(pendingViews));
                logger.log(Level.FINE, this.getClass().getName() + ".processViews");
            }

            QueryTemplate pseudo = (QueryTemplate) p.getTable(table);
            if (pseudo == null) {
                if (logger.isLoggable(Level.FINE)) {
                    logger.begin();
                    logger.with("zi", Long.toHexString(session.getSessionId()));
                    logger.with("table", describe(table));
                    logger.event("missing_pseudo_table");
                    logger.log(Level.FINE, this.getClass().getName() + ".processViews");
                }
                continue;
            }
            pseudo.applyView(p, this, view.getValue());
        }
    }

    /**
     * Renders values for log records. null becomes "null" and a map becomes its keys in angle
     * brackets, so keys a and b give "<a,b>" and an empty map gives ">". Other char sequences are
     * put in double quotes, and anything else in braces, so 5 gives "{5}".
     */
    private static String describe(Object v) {
        if (v == null)
            return "null";
        if (v instanceof String && ((String) v).length() == 0)
            return "";
        if (v instanceof Map) {
            StringBuilder sb = new StringBuilder();
            for (Object k : ((Map) v).keySet())
                sb.append(sb.length() == 0 ? '<' : ',').append(k);
            return sb.append('>').toString();
        }
        if (v instanceof CharSequence) {
            return '"'+v.toString()+'"';
        }
        return '{'+v.toString()+'}';
    }

    public String getBaseUrl() {
        return baseUrlOption;
    }

    public String getOauthUrl() {
        return oauthUrl;
    }

    public String getHost(){
        return this.metadataHolder.getHost();
    }

    public String getLoginUrl(){
        return this.metadataHolder.getLoginUrl();
    }

    public String getUsername(){
        return this.metadataHolder.getUsername(); }

    int getTimeout(){
        return this.metadataHolder.getTimeout();
    }

    int getRetryCount(){
        return this.metadataHolder.getRetryCount();
    }

    int getPageSize(){
        return this.metadataHolder.getPageSize();
    }

    String getSessionToken(){ return this.metadataHolder.getSessionToken(); }

    String getInstanceId(){
        return this.metadataHolder.getInstanceId();
    }

    String getApiVersion(){
        return this.metadataHolder.getApiVersion();
    }

    String getProxyHost() {
        return this.metadataHolder.getProxyHost();
    }

    String getFieldsOption(){
        return this.fieldsOption;
    }

    String getResultsOption() {
        return this.resultsOption;
    }

    int getMaxUrlLength(){
        return this.maxUrlLength;
    }

    int getMaxParams(){
        return this.maxParams;
    }

    boolean isEmptyFieldsAsNull(){
        return emptyFieldsAsNull;
    }

    /**
     * Returns a new HashMap, so callers can change their copy without touching the driver's
     * defaults.
     */
    public Map<String,String> getDefaultOptions(){
        Map<String,String> result = new HashMap<>(defaultOptions.size());
        result.putAll(defaultOptions);
        return result;
    }

    String getInternalOption(){
        return this.internalOption;
    }

    boolean isPatchUpdate(){
        return patchUpdate;
    }

    boolean isPutInsert(){
        return putInsert;
    }

    boolean isBulkable() {
        return bulkable;
    }

    boolean isCsvHeaders() {
        return csvHeaders;
    }

    //one shared instance per driver name, created on first use
    public Session getTableCache() {
        // Locking the static map makes the lookup and the insert atomic, so concurrent first calls
        // for a name create only one Session.
        synchronized (tableCache) {
            Session session = tableCache.get(this.getName());
            if (session == null) {
                session = new Session(this.getSettings());
                tableCache.put(this.getName(), session);
            }
            return session;
        }
    }

    @Override
    public void configureProperties(Properties properties) {
        // The mapping is inverted: a case-sensitive driver sets sql.ignore_case to false, and
        // otherwise it is true, including when *casesensitive is unset.
        properties.setProperty("sql.ignore_case", caseSensitive ? "false" : "true");
    }

    @Override
    public TypeSystem getTypeSystem() {
        // The shared per-name Session also serves as the type system.
        return getTableCache();
    }

    @Override
    public RecordSource createRecordSource(IoContext io,
                                           ParsedSettings sessionProperties,
                                           ParsedSettings connectionProperties,
                                           MetaDatabase metaDatabase) throws SqlException {
        // The connection itself is returned as the record source.
        return createConnection(io, sessionProperties, connectionProperties, metaDatabase);
    }
}
