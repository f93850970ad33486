package com.ibm.es.nuvo.common;

import com.ibm.es.nuvo.inyo.util.InyoConstants;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Locale;

/**
 * An exception that carries a catalog Message. Its formatted text is the message with its display
 * key, followed by the chain of causes.
 */
public class ExtendedException extends Exception {
  private static final long serialVersionUID = 1L;

  protected final Message message;

  public ExtendedException(Message message) {
    super(message.getFormattedTextWithDisplayKey(InyoConstants.LOG_LOCALE));
    this.message = message;
  }

  public ExtendedException(Message message, Throwable cause) {
    super(message.getFormattedTextWithDisplayKey(InyoConstants.LOG_LOCALE), cause);
    this.message = message;
  }

  public ExtendedException(Throwable cause) {
    super(cause);
    this.message = null;
  }

  /** The catalog key of the message, or null for an exception made from a cause alone. */
  public String getMessageKey() {
    return message == null ? null : message.getKey();
  }

  public String getFormattedText(boolean includeStackTrace) {
    return getFormattedText(Locale.getDefault(), includeStackTrace);
  }

  public String getFormattedText(Locale locale, boolean includeStackTrace) {
    StringBuilder sb = new StringBuilder();
    if (message != null) {
      sb.append(message.getFormattedTextWithDisplayKey(locale));
    }
    for (Throwable c = getCause(); c != null; c = c.getCause()) {
      Message m = c instanceof ExtendedException ? ((ExtendedException) c).message : null;
      if (m == null && c instanceof ExtendedException) {
        continue; // a plain wrapper adds nothing
      }
      if (sb.length() > 0) {
        sb.append(System.lineSeparator()).append("  ");
      }
      sb.append(m != null ? m.getFormattedTextWithDisplayKey(locale) : c.toString());
    }
    if (includeStackTrace) {
      StringWriter trace = new StringWriter();
      printStackTrace(new PrintWriter(trace));
      sb.append(System.lineSeparator()).append(trace);
    }
    return sb.toString();
  }

  public static String getFormattedText(Throwable t, boolean includeStackTrace) {
    ExtendedException e = t instanceof ExtendedException ? (ExtendedException) t
        : new ExtendedException(t);
    return e.getFormattedText(includeStackTrace);
  }
}
