/*
 * A failed configuration check whose getMessage renders the catalog message in a chosen locale,
 * while the superclass text, fixed at construction, uses the log locale.
 */
package com.ibm.ecmts.common.config.validation;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

import java.util.Locale;

public class ValidationException extends ExtendedException {
  private static final long serialVersionUID = 1L;

  private final Locale locale;

  /**
   * Without a locale, the JVM default at construction time is kept.
   */
  public ValidationException(Message message) {
    this(message, Locale.getDefault());
  }

  /** The exception's message is in the given locale. */
  public ValidationException(Message message, Locale locale) {
    super(message);
    this.locale = locale;
  }

  @Override
  public String getMessage() {
    return message.getFormattedTextWithDisplayKey(locale);
  }
}
