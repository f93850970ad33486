package com.ibm.ecmts.common.config.api;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * The configuration in use, read from the global configuration file (configuration.xml) by init.
 */
public class CFG {
  /** Who reads the configuration: the server or a command-line tool. */
  public enum RuntimeMode {
    SERVER, CLI
  }

  private static SystemConfiguration system = null;

  public static synchronized void init(File globalConfigFile, RuntimeMode mode)
      throws ExtendedException {
    File file = globalConfigFile.getAbsoluteFile();
    SystemConfiguration config = new SystemConfiguration(file.getParent());
    try (InputStream in = new FileInputStream(file)) {
      config.loadFrom(in);
    } catch (IOException e) {
      throw new ExtendedException(new Message("G0045E.GLOBAL_CONFIG_FILE_MISSING",
          file.getPath()), e);
    }
    system = config;
  }

  /** The system settings; CFG.init must have run. */
  public static synchronized SystemConfiguration System() {
    if (system == null) {
      throw new IllegalStateException("The configuration is not initialized (CFG.init)");
    }
    return system;
  }

  public static Locale getLocale() {
    return Locale.getDefault();
  }
}
