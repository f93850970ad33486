/*
 * Encodes bytes as standard Base64 text through java.util.Base64, without line breaks.
 */
package com.ibm.es.nuvo.util;

public class Base64 {
  public static String encode(byte[] bytes) {
    return java.util.Base64.getEncoder().encodeToString(bytes);
  }
}
