/*
 * Supplies one shared JvmSupportInterface whose getSecureRandom builds a new default SecureRandom
 * on each call.
 */
package com.ibm.es.nuvo.jvm;

import java.security.SecureRandom;

public class JvmSupportManager {
  private static final JvmSupportInterface support = new JvmSupportInterface() {
    @Override
    public SecureRandom getSecureRandom() {
      return new SecureRandom();
    }
  };

  public static JvmSupportInterface getJvmSupportInterface() {
    return support;
  }
}
