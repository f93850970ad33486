package com.ibm.es.nuvo.common;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A message of the server's catalog (messages.properties beside this class). The key is
 * "display key.NAME", e.g. "G0045E.GLOBAL_CONFIG_FILE_MISSING"; its text is a MessageFormat pattern
 * filled with the arguments.
 */
public class Message implements Serializable {
  private static final long serialVersionUID = 1L;
  private static final String BUNDLE = "com.ibm.es.nuvo.common.messages";

  private final String key;
  private final List<Object> args = new ArrayList<Object>();

  public Message(String key, Object... args) {
    this.key = key;
    if (args != null) {
      this.args.addAll(Arrays.asList(args));
    }
  }

  public String getKey() {
    return key;
  }

  public void addArgument(Object arg) {
    this.args.add(arg);
  }

  public String getFormattedText() {
    return getFormattedText(Locale.getDefault());
  }

  /**
   * A key missing from the catalog gives the key followed by the arguments.
   */
  public String getFormattedText(Locale locale) {
    String pattern;
    try {
      pattern = ResourceBundle.getBundle(BUNDLE, locale).getString(key);
    } catch (MissingResourceException e) {
      return args.isEmpty() ? key : key + " " + args;
    }
    return new MessageFormat(pattern, locale).format(args.toArray());
  }

  public String getFormattedTextWithDisplayKey() {
    return getFormattedTextWithDisplayKey(Locale.getDefault());
  }

  /**
   * The text preceded by the display key, the part of the key before its first dot.
   */
  public String getFormattedTextWithDisplayKey(Locale locale) {
    int dot = key.indexOf('.');
    return (dot < 0 ? key : key.substring(0, dot)) + ": " + getFormattedText(locale);
  }
}
