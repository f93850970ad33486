/*
 * Opens monitoring connections straight through JDBC DriverManager with a stored URL, user name
 * and password, and takes the database name from the URL. The constructor copies the shared config
 * and adds three group ids.
 */
package com.ibm.datatools.rtmon.engine;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class MonConnLuwRaw extends MonConnLuwAbstract {
	private String _dbUrl;
	private String _username;
	private String _password;

	MonConnLuwRaw(RtmonEngine rtmonEngine, String dbconnId, RtmonConfig rtmonConfig,
			String dbUrl, String username, String password ) {

		_rtmonEngine = rtmonEngine;
		_log = _rtmonEngine.getLogger();
		_connId = dbconnId;
		_rtmonConfig.copyShared(rtmonConfig);
		_dbUrl = dbUrl;
		_username = username;
		_password = password;
		_metadata = new MonConnMetadata(this);

		_rtmonConfig._groupIds.add("rtmonMon");
		_rtmonConfig._groupIds.add("rtmonPersistOnly");
		_rtmonConfig._groupIds.add("rtmonDpfPersistOnly");

	}

	@Override
	Connection getConnMonInternal(String appName) throws SQLException {

		Connection connMon;

		connMon = DriverManager.getConnection(_dbUrl, _username, _password);
		// Metadata is reset only after the connect succeeds, so its timestamp marks this
		// connection.
		_metadata.reset();

		return connMon;
	}

	@Override
	String getDbName() {
		// For a URL ending "/SAMPLE:opt=1;", this gives "SAMPLE:opt=1;" and then "SAMPLE".
		int idx = _dbUrl.lastIndexOf("/");
		String dbName = _dbUrl.substring(idx+1);
		idx = dbName.indexOf(":");
		if ( idx != -1 ) dbName = dbName.substring(0, idx);
		return dbName;
	}

}
