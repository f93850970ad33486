/*
 * Opens JDBC connections from the AccessSample resource bundle: it loads and instantiates the
 * configured driver class, then connects through DriverManager with the trimmed url, username and
 * password values.
 */
package com.ibm.optimisticlocking.DAO;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.PropertyResourceBundle;

public class ConnectionHelper {

	private final static String CONFIG_SAMPLE ="AccessSample";
	/**
	 * Read once per instance at construction; a missing bundle, or a missing key later, throws
	 * MissingResourceException.
	 */
	private PropertyResourceBundle configSample = 
		(PropertyResourceBundle) PropertyResourceBundle.getBundle(CONFIG_SAMPLE);
	
	public ConnectionHelper(){
	
	}
	
	public Connection getConnection() throws SQLException,
											 InstantiationException,
											 IllegalAccessException,
											 ClassNotFoundException
	{
		Connection con = null;

		//Load the sample DB driver
		Class.forName(configSample.getString("driver").trim()).newInstance();
		
		//Connect to the sample DB
		con = DriverManager.getConnection(configSample.getString("url").trim(), 
					configSample.getString("username").trim(),
					configSample.getString("password").trim());
		
		return con;
	}
	
}
