package com.ibm.es.nuvo.inyo.util;

import java.util.Locale;

public class InyoConstants {
  /** Messages written to the log are always in this locale, whatever the user's locale. */
  public static final Locale LOG_LOCALE = Locale.ENGLISH;
}
