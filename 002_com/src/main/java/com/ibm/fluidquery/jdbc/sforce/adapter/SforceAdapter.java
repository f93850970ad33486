/*
 * Plugs the SForce source into the generic driver framework. As a DriverInfo subclass it acts as a
 * factory for the SForce session, cache filter, metadata listener, table accessor, I/O provider,
 * WHERE-clause builder and request pool, and it reports the type system, version and default
 * properties. A static initializer runs once at class load and sets the level of several CXF, JAXB
 * and service loggers from a system property, defaulting to OFF. createIoSession delegates to
 * createSession, so both paths yield an SfSession.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import org.apache.cxf.common.jaxb.JAXBUtils;
import org.apache.cxf.wsdl.service.factory.ReflectionServiceFactoryBean;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.DriverException;
import com.ibm.fluidquery.sforcephoenix.api.DriverInfo;
import com.ibm.fluidquery.sforcephoenix.api.RequestPool;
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
import com.ibm.fluidquery.sforcephoenix.sql.SqlException;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Content adapter for SForce.
 */
public class SforceAdapter extends DriverInfo {
	/**
	 * These static fields keep strong references to the configured loggers, because
	 * java.util.logging holds loggers only weakly and a collected logger would lose the level set
	 * below.
	 */
	static final Logger cxfReflectionLog;
	static final Logger sforceServiceLog;
	static final Logger metadataServiceLog;
	static final Logger phaseChainLog;
	static final Logger jaxbInitializerLog;
	static final Logger jaxbUtilsLog;

	static { //	initialize logging for JAXB.
		// Level.parse accepts a level name such as FINE or an integer value. An unset property
		// keeps OFF, and an invalid value throws, is caught and logged at CONFIG, and also keeps
		// OFF.
		Level logLevel = Level.OFF;
		try {
			String lvl = System.getProperty("DDTEK.cxfLoggerLevel");
			if( lvl != null ) {
				logLevel = Level.parse(lvl);
			}
		} catch(Throwable t) {
			Logger.getLogger("datadirect.cloud.adapter").log(Level.CONFIG, "Unable to process DDTEK.cxfLoggerLevel", t);
		}

		cxfReflectionLog = Logger.getLogger(ReflectionServiceFactoryBean.class.getName());
		cxfReflectionLog.setLevel(logLevel);

		jaxbUtilsLog = Logger.getLogger(JAXBUtils.class.getName());
		jaxbUtilsLog.setLevel(logLevel);

		jaxbInitializerLog = Logger.getLogger("org.apache.cxf.jaxb.JAXBContextInitializer");
		jaxbInitializerLog.setLevel(logLevel);

		sforceServiceLog = Logger.getLogger("com.sforce.soap.partner.SforceService");
		sforceServiceLog.setLevel(logLevel);

		metadataServiceLog = Logger.getLogger("com.sforce.soap._2006._04.metadata.MetadataService");
		metadataServiceLog.setLevel(logLevel);

		phaseChainLog = Logger.getLogger("org.apache.cxf.phase.PhaseInterceptorChain");
		phaseChainLog.setLevel(logLevel);
	}

	public SforceAdapter() {
		super("SForce");
	}

	@Override
	public Connection2 createSession(IoContext io, ParsedSettings props,
				ParsedSettings overrides, MetadataContext driverProps) {
		return new SfSession(this, io, props, overrides, driverProps);
	}

	@Override
	public CacheFilter createCacheFilter() {
		return new SforceCacheFilter(this);
	}

	@Override
	public MetadataListener createMetadataListener(MetadataContext parent,
					 ParsedSettings info) throws DriverException {
		return new MessageListener(parent, this, info);
	}

    @Override
	public TableAccessor createTableAccessor(TableMetadata data)	throws DriverException {
		return new SforceTableAccessor(data);
	}

    @Override
	public IoProvider createIoProvider() throws DriverException {
		return new SforceIoProvider();
	}

    @Override
	public ExpressionVisitor createExpressionVisitor(Connection2 session) throws DriverException {
		return new WhereClauseBuilder(session);
	}
    
	/**
	 * The version is static and shared by every instance, so getVersion returns null until
	 * setVersion has been called.
	 */
	private static String version;
	
	public static void setVersion(String ver) {
		version = ver;
	}

	@Override
	public String getVersion() {
		return version;
	}

	/**
	 * Returns the shared singleton, and getTypeSystem delegates here, so both calls give the same
	 * instance.
	 */
	public SforceColumnTypes typeSystem() {
		return SforceColumnTypes.INSTANCE;
	}

	@Override
	public RequestPool createRequestPool() {
		return new SforceRequestPool();
	}

	@Override
	public boolean isCloudSource() {
		return true;
	}

	/**
	 * Sets the SFDC-specific defaults:
	 * sql.ignore_case = true, and
	 * clouddisablefeatures = 0, which turns the cloud-specific features on.
	 *
	 * @param props Properties to set.
	 */
	@Override
	public void setDefaultProperties(java.util.Properties props) {
		// Properties.setProperty replaces any value already stored under these keys.
		props.setProperty("sql.ignore_case", "true");
		props.setProperty("clouddisablefeatures", "0");
	}

	@Override
	public TypeSystem getTypeSystem() {
		return typeSystem();
	}

	@Override
	public IoSession createIoSession(IoContext io,
							 ParsedSettings props,
							 ParsedSettings overrides,
							 MetadataContext driverProps)
			throws SqlException {
		return createSession(io, props, overrides, driverProps);
	}
}
