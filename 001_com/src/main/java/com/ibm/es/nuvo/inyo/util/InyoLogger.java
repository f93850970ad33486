package com.ibm.es.nuvo.inyo.util;

/**
 * Debug output of the server, switched on by the -trace start flag.
 */
public class InyoLogger {
  public static boolean debug = false;

  public static void println(String text) {
    System.out.println(text);
  }
}
