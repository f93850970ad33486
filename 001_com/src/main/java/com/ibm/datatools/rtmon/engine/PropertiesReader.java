package com.ibm.datatools.rtmon.engine;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Message texts for Db2 SQLCODEs, read once from the resource rtmonSqlMessages.properties beside
 * this class (key: the SQLCODE, e.g. "-204"). An SQLCODE without a text gives null.
 */
public class PropertiesReader {
	private static PropertiesReader _instance;
	private final Properties _props = new Properties();

	private PropertiesReader() {
		try (InputStream in = PropertiesReader.class.getResourceAsStream("rtmonSqlMessages.properties")) {
			if (in != null) _props.load(in);
		} catch (IOException exc) {
			// no texts: callers handle a null message
		}
	}

	public static synchronized PropertiesReader getInstance() {
		if (_instance == null) _instance = new PropertiesReader();
		return _instance;
	}

	public String getStringProperty(String key) {
		return _props.getProperty(key);
	}
}
