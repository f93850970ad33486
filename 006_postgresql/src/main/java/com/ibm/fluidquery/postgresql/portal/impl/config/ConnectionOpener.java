package com.ibm.fluidquery.postgresql.portal.impl.config;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

/**
 * Opens the connection the portal tests: URL dv, user us and the password in parameter pw.
 */
public class ConnectionOpener {
	public static Connection open(String dv, String us, Map<String, String> params, boolean interactive)
			throws SQLException {
		Properties props = new Properties();
		if (us != null && !us.isEmpty())
			props.put("user", us);
		String pw = params.get("pw");
		if (pw != null)
			props.put("password", pw);
		return DriverManager.getConnection(dv, props);
	}
}
