package com.ibm.es.nuvo.jvm;

import java.security.SecureRandom;

/**
 * Services whose source depends on the JVM the server runs on.
 */
public interface JvmSupportInterface {
  public SecureRandom getSecureRandom();
}
