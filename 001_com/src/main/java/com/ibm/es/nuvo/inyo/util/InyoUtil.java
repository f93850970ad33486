/*
 * Answers platform questions from os.name and os.arch, read once at class load; a missing property
 * becomes empty, so each test returns false.
 */
package com.ibm.es.nuvo.inyo.util;

/**
 * Platform tests from the JVM's os.name and os.arch.
 */
public class InyoUtil {
  private static final String OS = System.getProperty("os.name", "");
  private static final String ARCH = System.getProperty("os.arch", "");

  public static boolean isWindows() {
    return OS.startsWith("Windows");
  }

  public static boolean isWindows64() {
    // The 64-bit test is a substring match on the architecture name.
    return isWindows() && ARCH.contains("64");
  }

  public static boolean isLinux() {
    return OS.startsWith("Linux");
  }

  public static boolean isLinux64() {
    return isLinux() && ARCH.contains("64");
  }
}
