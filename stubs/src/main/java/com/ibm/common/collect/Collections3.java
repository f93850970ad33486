// Stand-in for the maker's collection helpers (com.ibm.common.collect); only the member
// com.ibm.kc.utils.Locales calls.
package com.ibm.common.collect;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public final class Collections3 {
  private Collections3() {
  }

  /** A new mutable set of the given elements. */
  @SafeVarargs
  public static <T> Set<T> set(T... elements) {
    return new HashSet<T>(Arrays.asList(elements));
  }
}
