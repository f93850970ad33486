package com.ibm.ecmts.common.config.api;

import com.ibm.ecmts.common.config.meta.CFGAnnotation;
import com.ibm.ecmts.common.config.validation.PathValidator;
import com.ibm.ecmts.common.config.validation.TypeValidator;
import com.ibm.ecmts.common.config.validation.TypeValidatorZeroValueAllowed;
import com.ibm.ecmts.common.config.validation.ValidationException;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.util.parser.ParseTree;
import com.ibm.es.nuvo.util.parser.Parser;

import java.io.File;
import java.io.InputStream;

/**
 * The system settings of configuration.xml, each an element under /configuration/system. The
 * configuration path defaults to the folder of configuration.xml, the log path to its "logs"
 * folder.
 */
public class SystemConfiguration implements Repository {
  private static final String BASE_PATH = "/configuration/system/";

  private String configPath;
  private String logPath = null;
  private Integer port = 0;
  private Integer securePort = 0;
  private String keyStoreName = null;
  private String keyStorePassword = null;
  private Integer logFileTimestampRefreshInterval = 60;
  private Integer requiredMinimumFreeHeapSpaceMB = 0;

  SystemConfiguration(String configPath) {
    this.configPath = configPath;
  }

  void loadFrom(InputStream in) throws ExtendedException {
    ParseTree tree = new ParseTree();
    for (String name : new String[] { "configPath", "logPath", "port", "securePort",
        "keyStoreName", "keyStorePassword", "logFileTimestampRefreshInterval",
        "requiredMinimumFreeHeapSpaceMB" }) {
      tree.addPath(BASE_PATH + name,
          "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }
    new Parser().parse(in, tree, this);
  }

  /** The folder of the settings files (authentication.xml, key.txt); it must exist. */
  public String getConfigPath() throws ValidationException {
    if (!new File(configPath).isDirectory()) {
      throw new ValidationException(new Message("D0119E.INVALID_VAL", configPath, "ConfigPath",
          new Message("D0121E.PATH_INVALID_VAL").getFormattedText()), CFG.getLocale());
    }
    return configPath;
  }

  @CFGAnnotation(validators = PathValidator.class)
  public String getLogPath() {
    return logPath != null ? logPath : configPath + File.separator + "logs";
  }

  /** The admin port on localhost; 0 for none. */
  @CFGAnnotation(validators = TypeValidatorZeroValueAllowed.class)
  public Integer getPort() {
    return port;
  }

  /** The admin port over TLS on localhost; 0 for none. */
  @CFGAnnotation(validators = TypeValidatorZeroValueAllowed.class)
  public Integer getSecurePort() {
    return securePort;
  }

  /** The key store (PKCS12 or JKS file) of the secure port. */
  public String getKeyStoreName() {
    return keyStoreName;
  }

  public String getKeyStorePassword() {
    return keyStorePassword;
  }

  /** Seconds between the updates of the log files' modified time (Windows). */
  @CFGAnnotation(validators = TypeValidator.class)
  public Integer getLogFileTimestampRefreshInterval() {
    return logFileTimestampRefreshInterval;
  }

  /** Free heap below which the server shuts down; 0 to not watch. */
  @CFGAnnotation(validators = TypeValidatorZeroValueAllowed.class)
  public Integer getRequiredMinimumFreeHeapSpaceMB() {
    return requiredMinimumFreeHeapSpaceMB;
  }

  public void setConfigPath(String configPath) {
    this.configPath = configPath;
  }

  public void setLogPath(String logPath) {
    this.logPath = logPath;
  }

  public void setPort(String port) {
    this.port = Integer.valueOf(port);
  }

  public void setSecurePort(String securePort) {
    this.securePort = Integer.valueOf(securePort);
  }

  public void setKeyStoreName(String keyStoreName) {
    this.keyStoreName = keyStoreName;
  }

  public void setKeyStorePassword(String keyStorePassword) {
    this.keyStorePassword = keyStorePassword;
  }

  public void setLogFileTimestampRefreshInterval(String seconds) {
    this.logFileTimestampRefreshInterval = Integer.valueOf(seconds);
  }

  public void setRequiredMinimumFreeHeapSpaceMB(String mb) {
    this.requiredMinimumFreeHeapSpaceMB = Integer.valueOf(mb);
  }
}
