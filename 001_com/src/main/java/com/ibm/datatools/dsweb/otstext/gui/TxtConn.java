package com.ibm.datatools.dsweb.otstext.gui;

import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.SimpleTimeZone;

/**
 * Connection settings are held in static fields shared by the whole process.
 */
public class TxtConn {
	
    /** Connection id */	
	public static final String CONN_ID = "dsmtopDbconn";
	
		
	/** Connections are active, except when a runtime error occurs. */
	public static Boolean active = false;
	
	/** Startup failure occurred */
	public static Boolean abortStartup = false;
	
	/** Db host name */
	public static String host = "localhost";
	
	/** Db port */
	public static Integer port = 50000;
	
	/** Db catalog/schema name */
	public static String dbName = null;
	
	/** User Id for DB */
	public static String userId = System.getProperty("user.name");
	
	/** User pw */
	public static String userPw = null;
	
	/** JCC driver type */
	public static Integer driverType = 2;
	
	/** JCC URL string for DB */
	public static String url = null;
	
	/** Version level of the DB */
	public static Integer versionLevel = null;
	
	/** Release Level of the DB */
	public static Integer releaseLevel = null;
	
	/** Modification Level of the DB */
	public static char modificationLevel;
	
	public static String productName = null;
	public static String productID = null;
	
	/** Time Zone of the DB */
	public static SimpleTimeZone dbTimeZone = null;
	
	/** OS name */
	public static String osName = null;
	
	public static Boolean isPureScale = null;
	
	public static Boolean isDPF = null;
	
	public static boolean enableExpensiveViews = false;
	
	public static int member = -1;
	
	public static String[] schema = null;
	
	/** Construct connection URL string */
	public static String getDbUrl() {
		//use the URL address if provided
		if (url != null) {
			return url;
		}
		
		if (driverType == 4) {
			return "jdbc:db2://" + host + ":" + port + "/" + dbName;	
		} else {
			return "jdbc:db2:" + dbName;
		}
	}
	
	public static boolean setConntionPropertiesByUrl(){
		boolean result = false;
		
		if (url != null) {
			url = url.trim();
			String lowerUrl = url.toLowerCase();
			if (lowerUrl.startsWith("jdbc:db2://")) {
				String[] strs = url.split(":");
				if (strs.length == 4) {
					String[] portAndDbname = strs[3].split("/");
					if (portAndDbname.length >= 2) {
						try {
							// The port is parsed first, so a non-numeric port leaves port, dbName
							// and host unchanged.
							port = Integer.parseInt(portAndDbname[0]);
							dbName = "";
							for (int i = 1; i< portAndDbname.length; i++) {
								if (i > 1) dbName += "/";
								dbName += portAndDbname[i];
							}
							host = strs[2].substring(2);
							result = true;
						}
						catch (Exception e) {}
					}
				}
			} else if (lowerUrl.startsWith("jdbc:db2:")) {
				String[] strs = url.split(":");
				if (strs.length == 3) {
					dbName = strs[2];
				}
			}
		}
		return result;
	}
	
	/** Try starting up the DB connection, subject to user-set options */
	public static void testConnection() throws SQLException, InstantiationException, IllegalAccessException, ClassNotFoundException {
		Class<?> jcc;
		//initialize the JDBC DriverManger
		TxtMain.logMsg("testConnection() load JDBC driver");
		jcc = Class.forName("com.ibm.db2.jcc.DB2Driver");
		jcc.newInstance();
		
		//obtain the connection for identification purpose
		java.sql.Connection con = null;
		// Only type 4 sends userId and userPw; type 2 connects without credentials.
		if (driverType == 4) {
			TxtMain.logMsg("testConnection() trial type 4 connection");
			con = DriverManager.getConnection(getDbUrl(), userId, userPw);
		} else {
			TxtMain.logMsg("testConnection() trial type 2 connection");
			con = DriverManager.getConnection(getDbUrl());
		}
		
		TxtMain.logMsg("testConnection() trial connection successful");
		
		// obtain certain DB2LUW system config
		try {
			setDB2ProductLevel(con);
		
		} finally {
			con.close();
		}
		
	}
	
	public static void setDB2ProductLevel(java.sql.Connection con ) throws SQLException{
		//# obtain certain DB2LUW system config
		DatabaseMetaData dbmd = con.getMetaData();
		productID = dbmd.getDatabaseProductVersion();
		productName = dbmd.getDatabaseProductName();
		// The product version string must have at least 8 characters. For "SQL11050" this gives
		// version 11, release 5 and modification '0'.
		versionLevel = Integer.parseInt(productID.substring(3,5));
		releaseLevel = Integer.parseInt(productID.substring(5,7));
		modificationLevel =  productID.substring(7,8).charAt(0);
		//# log some info about the DB2 version that we're connected to
		String  db2Version = versionLevel +"." + releaseLevel +"." + modificationLevel;
		TxtMain.logMsg("DB2 Product: " +productName);
		TxtMain.logMsg("DB2 Version: " + db2Version);


	}
	
	/**
	 * Compares version, then release, then modification level; 11.5.'0' against (11, 1, '4') is
	 * true because 5 > 1. setDB2ProductLevel must have run first, or unboxing the null levels
	 * throws NullPointerException.
	 */
	public static boolean greaterThanOrEqualTo(int verLevel, int relLevel, char modLevel) {
		if (versionLevel > verLevel) {
			return true;
		}
		else if (versionLevel == verLevel) {
			if (releaseLevel > relLevel) {
				return true;
			}
			else if (releaseLevel == relLevel) {
				if (modificationLevel >= modLevel) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		}
		else {
			return false;
		}
	}
}
