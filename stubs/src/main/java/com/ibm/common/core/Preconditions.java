// Stand-in for the maker's argument checks (com.ibm.common.core); only the member
// com.ibm.kc.utils.Locales calls.
package com.ibm.common.core;

import java.util.Objects;

public final class Preconditions {
  private Preconditions() {
  }

  /** The reference itself; NullPointerException when it is null. */
  public static <T> T checkNotNull(T reference) {
    return Objects.requireNonNull(reference);
  }
}
