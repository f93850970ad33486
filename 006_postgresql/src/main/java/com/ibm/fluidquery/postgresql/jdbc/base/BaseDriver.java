package com.ibm.fluidquery.postgresql.jdbc.base;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * The java.sql.Driver of every driver of the framework. The driver's name comes from its class
 * name (PostgreSQLDriver gives PostgreSQL); ConnectionFactory loads its ImplConnection by that
 * name. URLs have the form jdbc:datadirect:&lt;name in lower case&gt;://host:port;name=value...
 */
public abstract class BaseDriver implements Driver {
	public static final String SUBPROTOCOL = "datadirect";

	protected String getName() {
		return ConnectionFactory.getDriverName(this);
	}

	protected String subProtocol() {
		return getName().toLowerCase();
	}

	@Override
	public boolean acceptsURL(String url) {
		return url != null && url.toLowerCase().startsWith("jdbc:" + SUBPROTOCOL + ":" + subProtocol() + ":");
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

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
