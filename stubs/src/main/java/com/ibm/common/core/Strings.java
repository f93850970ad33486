// Stand-in for the maker's string helpers (com.ibm.common.core); only the member
// com.ibm.kc.utils.Locales calls.
package com.ibm.common.core;

public final class Strings {
  private Strings() {
  }

  /** The length of the text; 0 for null. */
  public static int length(CharSequence text) {
    return text == null ? 0 : text.length();
  }
}
