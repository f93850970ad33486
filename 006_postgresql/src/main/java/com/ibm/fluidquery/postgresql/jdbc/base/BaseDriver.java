package com.ibm.fluidquery.postgresql.jdbc.base;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.portal.api.OAuthHandlerAPI;
import com.ibm.fluidquery.portal.api.ResponseAPI;
import com.ibm.fluidquery.portal.api.SchemaHandlerAPI;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;
import com.ibm.fluidquery.postgresql.portal.impl.config.PortalServer;
import com.ibm.fluidquery.postgresql.portal.impl.config.RequestDispatcher;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.LinkedHashMap;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver of every driver of the framework. The driver's name comes from its class
 * name (PostgreSQLDriver gives PostgreSQL); ConnectionFactory loads its ImplConnection by that
 * name. URLs have the form jdbc:datadirect:&lt;name in lower case&gt;://host:port;name=value...
 * The driver also serves the configuration portal's requests (executeGetForUI, executePostForUI).
 */
public abstract class BaseDriver implements Driver {
	private RequestDispatcher dispatcher;

	protected String getName() {
		return ConnectionFactory.getDriverName(this);
	}

	protected String subProtocol() {
		return getName().toLowerCase();
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.toLowerCase()
				.startsWith("jdbc:" + BaseDataSource.getSubProtocolPrefix() + ":" + subProtocol() + ":");
	}

	protected BaseConnectionProperties parseURL(String url, Properties info) {
		BaseConnectionProperties props = new BaseConnectionProperties();
		BaseURLParser parser = ConnectionFactory.loadUrlParser(getName());
		if (parser == null || !parser.parse(url, subProtocol(), props))
			return null;
		if (info != null)
			for (String name : info.stringPropertyNames())
				props.put(name, info.getProperty(name));
		return props;
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url))
			return null;
		BaseConnectionProperties props = parseURL(url, info);
		if (props == null)
			return null;
		BaseConnection connection = ConnectionFactory.createConnectionFor(this);
		connection.open(url, props);
		return connection;
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) throws SQLException {
		ConnectionImpl impl = ConnectionFactory.loadConnectionImpl(getName());
		BaseDriverPropertyInfos infos = new BaseDriverPropertyInfos();
		if (impl != null)
			impl.addDriverProperties(infos);
		Properties given = url == null ? info : parseURL(url, info);
		return infos.toArray(given);
	}

	@Override
	public int getMajorVersion() {
		return 1;
	}

	@Override
	public int getMinorVersion() {
		return 0;
	}

	@Override
	public boolean jdbcCompliant() {
		return false;
	}

	/**
	 * Starts the configuration portal on a local port (args: port, timeout in seconds; 0 or none
	 * for a random port and the default timeout), opens it in the desktop's browser, or only names
	 * its address where Java has no desktop browser, and waits until it ends.
	 */
	protected static void runPortal(BaseDriver driver, String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
		int timeout = args.length > 1 ? Integer.parseInt(args[1]) : 0;
		PortalServer portal = new PortalServer(driver, Caller.JDBC);
		if (java.awt.Desktop.isDesktopSupported() && java.awt.Desktop.getDesktop().isSupported(java.awt.Desktop.Action.BROWSE))
			port = portal.launchPortal(port, timeout, null);
		else
			port = portal.serve(port, timeout);
		System.out.println("Portal: http://127.0.0.1:" + port + "/" + PortalServer.resolveUiPath(driver, Caller.JDBC, null));
		portal.awaitTermination();
	}

	private synchronized RequestDispatcher dispatcher() {
		if (dispatcher == null)
			dispatcher = new RequestDispatcher(this, Caller.JDBC);
		return dispatcher;
	}

	public ResponseAPI executeGetForUI(String uri) {
		return dispatcher().handleRequest(uri, null);
	}

	public ResponseAPI executePostForUI(String uri, byte[] body) {
		return dispatcher().handleRequest(uri, body);
	}

	/** The portal page to open; null for the default (jdbc.html). */
	public String getUILaunchPath() {
		return null;
	}

	/** The portal's files that are served by name. */
	public String[] getUIResources() {
		return new String[] { "jdbc.html", "bye.html", "favicon.svg" };
	}

	/** The query the portal runs to test a connection when none is given; null for its default. */
	public String getUITestConnectQuery() {
		return null;
	}

	/** The framework's drivers have no OAuth login, so the portal keeps OAuth off. */
	public void enableOAuthForUI(int port) {
	}

	public OAuthHandlerAPI newOAuthHandler(String driverName, int oAuthMode) {
		return null;
	}

	public SchemaHandlerAPI newSchemaHandler() {
		return null;
	}

	/** The connection properties for url, by name, as the portal lists them. */
	public void getDriverProperties(String url, LinkedHashMap properties) throws java.io.IOException {
		try {
			for (DriverPropertyInfo info : getPropertyInfo(url, null))
				properties.put(info.name, info);
		} catch (SQLException e) {
			throw new java.io.IOException(e.getMessage(), e);
		}
	}

	/** The kinds of commands the driver runs besides SQL; none. */
	public org.json.JSONObject commandTypeMetadata() {
		return new org.json.JSONObject();
	}

	/** Registers driver with the DriverManager (for a driver's static block). */
	protected static void registerDriver(BaseDriver driver) {
		try {
			java.sql.DriverManager.registerDriver(driver);
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
