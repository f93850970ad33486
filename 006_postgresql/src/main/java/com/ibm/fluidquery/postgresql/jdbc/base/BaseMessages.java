/*
 * Looks up message texts in a resource bundle, using the code's decimal string as the key, and
 * fills in arguments with MessageFormat. When the named bundle is missing, the package's default
 * bundle is loaded instead.
 */
package com.ibm.fluidquery.postgresql.jdbc.base;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Message texts by code, from a resource bundle ("{0}" style arguments).
 */
public class BaseMessages {
	private ResourceBundle bundle;

	public BaseMessages() {
		this("com.ibm.fluidquery.postgresql.jdbc.base.messages");
	}

	public BaseMessages(String bundleName) {
		try {
			bundle = ResourceBundle.getBundle(bundleName);
		} catch (MissingResourceException e) {
			bundle = ResourceBundle.getBundle("com.ibm.fluidquery.postgresql.jdbc.base.messages");
		}
	}

	public BaseMessages getInstance() {
		return this;
	}

	public String getMessage(int code) {
		return getMessage(code, null);
	}

	public String getMessage(int code, String[] args) {
		String text;
		try {
			// A missing key yields "Error <code>", with ": {0}" added when arguments are given.
			// Example: code 42 with args {"x"} gives "Error 42: x", and with no args gives "Error
			// 42".
			text = bundle.getString(Integer.toString(code));
		} catch (MissingResourceException e) {
			text = "Error " + code + (args != null && args.length > 0 ? ": {0}" : "");
		}
		if (args == null || args.length == 0)
			return text.replace("{0}", "").trim();
		// Single quotes are doubled because MessageFormat reads a lone quote as the start of
		// quoted text, which would hide the placeholders after it and drop the quote itself.
		return MessageFormat.format(text.replace("'", "''"), (Object[]) args);
	}
}
