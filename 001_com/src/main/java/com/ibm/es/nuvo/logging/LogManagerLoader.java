package com.ibm.es.nuvo.logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.logging.LogManager;

/**
 * Loads the logging setup (java.util.logging) from logging.properties beside the global
 * configuration file. Without that file the JVM's logging defaults stay.
 */
public class LogManagerLoader {
  private static final String LOGGING_FILE_NAME = "logging.properties";
  private static final LogManagerLoader INSTANCE = new LogManagerLoader();

  public static LogManagerLoader getInstance() {
    return INSTANCE;
  }

  /**
   * @param globalConfigPath path of configuration.xml, which need not exist yet
   * @param commandLine true for the command-line tools, which keep the JVM's defaults and so write
   *          nothing into the server's log files
   */
  public void load(String globalConfigPath, boolean commandLine) {
    File dir = new File(globalConfigPath).getAbsoluteFile().getParentFile();
    File file = new File(dir, LOGGING_FILE_NAME);
    if (commandLine || !file.isFile()) {
      return;
    }
    try (InputStream in = new FileInputStream(file)) {
      LogManager.getLogManager().readConfiguration(in);
    } catch (IOException e) {
      System.err.println("Could not load " + file + ": " + e);
    }
  }
}
