package com.ibm.fluidquery.sforcephoenix.portal;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * The connection of the line-mode SQL shell: user and password as set by its commands, the JDBC
 * connection opened by CONNECT, and the statements, catalog listings and transaction commands run
 * over it. Messages and results go to the shell.
 */
class DatabaseSession implements AutoCloseable {
	private final InteractiveSql shell;
	private String user;
	private String password;
	private Connection connection;
	private int maxRows;

	DatabaseSession(InteractiveSql shell) {
		this.shell = shell;
	}

	void setUser(String user) {
		this.user = user;
		shell.printLine("User " + (user == null ? "cleared" : user), true);
	}

	void setPassword(String password) {
		this.password = password;
		shell.printLine("Password " + (password == null ? "cleared" : "set"), true);
	}

	/**
	 * Opens a connection; a string that does not start with "jdbc:" is appended to urlPrefix. An
	 * open connection is closed first.
	 */
	void connect(String urlPrefix, String connectString, int maxRows) {
		if (connectString == null) {
			shell.printError("Connection string required", true);
			return;
		}
		disconnect();
		final String url = connectString.startsWith("jdbc:") ? connectString : urlPrefix + connectString;
		final Properties info = new Properties();
		if (user != null) {
			info.setProperty("User", user);
		}
		if (password != null) {
			info.setProperty("Password", password);
		}
		try {
			connection = DriverManager.getConnection(url, info);
			this.maxRows = maxRows;
			final DatabaseMetaData meta = connection.getMetaData();
			shell.printLine("Connected to " + meta.getDatabaseProductName() + ' ' + meta.getDatabaseProductVersion(), true);
		} catch (SQLException ex) {
			shell.printException(ex);
		}
	}

	void disconnect() {
		if (connection == null) {
			return;
		}
		try {
			connection.close();
			shell.printLine("Disconnected", true);
		} catch (SQLException ex) {
			shell.printException(ex);
		}
		connection = null;
	}

	void setAutoCommit(String onOff) {
		if (checkConnected()) {
			try {
				connection.setAutoCommit(!"OFF".equalsIgnoreCase(onOff));
				shell.printLine("Autocommit " + (connection.getAutoCommit() ? "ON" : "OFF"), true);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	void commit() {
		if (checkConnected()) {
			try {
				connection.commit();
				shell.printLine("Committed", true);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	void rollback() {
		if (checkConnected()) {
			try {
				connection.rollback();
				shell.printLine("Rolled back", true);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	void showSchemas(String pattern) {
		if (checkConnected()) {
			try (ResultSet r = connection.getMetaData().getSchemas(null, pattern)) {
				shell.printResultSet(r);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	void showTables(String schema) {
		if (checkConnected()) {
			try (ResultSet r = connection.getMetaData().getTables(null, schema, "%", null)) {
				shell.printResultSet(r);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	void showColumns(String table) {
		if (checkConnected()) {
			try (ResultSet r = connection.getMetaData().getColumns(null, null, table == null ? "%" : table, "%")) {
				shell.printResultSet(r);
			} catch (SQLException ex) {
				shell.printException(ex);
			}
		}
	}

	/**
	 * Runs sql with at most the connection's maximum rows; prints its rows or update count when
	 * printResults. False when it failed or there is no connection.
	 */
	boolean execute(String sql, boolean printResults) {
		if (!checkConnected()) {
			return false;
		}
		try (Statement statement = connection.createStatement()) {
			statement.setMaxRows(maxRows);
			if (statement.execute(sql)) {
				try (ResultSet r = statement.getResultSet()) {
					if (printResults) {
						shell.printResultSet(r);
					}
				}
			} else if (printResults) {
				shell.printLine(statement.getUpdateCount() + " rows affected", true);
			}
			return true;
		} catch (SQLException ex) {
			shell.printException(ex);
			return false;
		}
	}

	private boolean checkConnected() {
		if (connection == null) {
			shell.printError("Not connected", true);
		}
		return connection != null;
	}

	@Override
	public void close() throws SQLException {
		if (connection != null) {
			connection.close();
			connection = null;
		}
	}
}
