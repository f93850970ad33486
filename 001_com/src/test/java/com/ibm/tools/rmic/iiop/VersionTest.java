/*
 * Checks that Version.main prints exactly PROJECT_NAME, " build " and the build level, by
 * capturing System.out and restoring the real stream in finally even if main throws.
 */
package com.ibm.tools.rmic.iiop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class VersionTest {
  @Test
  void mainPrintsTheVersion() {
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      Version.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    assertEquals(Version.PROJECT_NAME + " build " + Version.getBuildLevel(),
        printed.toString().trim());
  }
}
