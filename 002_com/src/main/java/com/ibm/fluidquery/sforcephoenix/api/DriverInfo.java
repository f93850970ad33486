package com.ibm.fluidquery.sforcephoenix.api;

import java.util.Properties;

import com.ibm.fluidquery.sforcephoenix.api.io.IoContext;
import com.ibm.fluidquery.sforcephoenix.api.io.IoProvider;
import com.ibm.fluidquery.sforcephoenix.api.io.IoSession;
import com.ibm.fluidquery.sforcephoenix.api.io.TableAccessor;
import com.ibm.fluidquery.sforcephoenix.api.metadata.CacheFilter;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataContext;
import com.ibm.fluidquery.sforcephoenix.api.metadata.MetadataListener;
import com.ibm.fluidquery.sforcephoenix.api.metadata.TableMetadata;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.ibm.fluidquery.sforcephoenix.api.query.ExpressionVisitor;
import com.ibm.fluidquery.sforcephoenix.api.type.TypeSystem;

/**
 * What the framework knows of one registered driver (adapter): its name and the hooks through
 * which the framework creates the driver's connections, catalog, request pool, type system and
 * I/O objects.
 */
public abstract class DriverInfo
{
    private final String name;

    private RequestPool requestPool;

    protected DriverInfo(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    /** The pool of web-service sessions of the driver's connections, created on first use. */
    public synchronized RequestPool getRequestPool()
    {
        if (requestPool == null)
            requestPool = createRequestPool();
        return requestPool;
    }

    /** The version of the data source API the driver uses, once known. */
    public abstract String getVersion();

    public abstract RequestPool createRequestPool();

    /** A connection of the driver: io the statement context, props the parsed options. */
    public abstract Connection2 createSession(IoContext io, ParsedSettings props, ParsedSettings overrides,
        MetadataContext context);

    public IoSession createIoSession(IoContext io, ParsedSettings props, ParsedSettings overrides, MetadataContext context)
    {
        return createSession(io, props, overrides, context);
    }

    /** The driver's catalog of its data source for a schema map. */
    public MetadataListener createMetadataListener(MetadataContext parent, ParsedSettings info)
    {
        return new MetadataListener(parent, this, info);
    }

    public abstract TypeSystem getTypeSystem();

    public abstract ExpressionVisitor createExpressionVisitor(Connection2 session);

    public CacheFilter createCacheFilter()
    {
        return null;
    }

    public TableAccessor createTableAccessor(TableMetadata table)
    {
        return null;
    }

    public IoProvider createIoProvider()
    {
        return null;
    }

    /** Whether the data source is a cloud service (the SQL layer then keeps no local tables). */
    public boolean isCloudSource()
    {
        return false;
    }

    /** Sets the driver's defaults of the SQL layer's properties. */
    public void setDefaultProperties(Properties props)
    {
    }
}
