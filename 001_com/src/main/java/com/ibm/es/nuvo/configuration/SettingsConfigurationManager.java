package com.ibm.es.nuvo.configuration;

import com.ibm.es.nuvo.common.Message;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.EnumMap;
import java.util.Map;

/**
 * Holds the current settings objects, each read from its file on first use. Changes are made on a
 * copy (getSettingsForUpdate) and take effect, file included, through updateStateObject.
 */
public class SettingsConfigurationManager {
  public enum SettingsType {
    AuthenticationData(com.ibm.es.nuvo.authentication.AuthenticationData.class);

    private final Class<? extends SettingsObject> settingsClass;

    private SettingsType(Class<? extends SettingsObject> settingsClass) {
      this.settingsClass = settingsClass;
    }
  }

  private static SettingsConfigurationManager configMgr = null;

  private final Map<SettingsType, SettingsObject> settings =
      new EnumMap<SettingsType, SettingsObject>(SettingsType.class);

  public static synchronized SettingsConfigurationManager getConfigurationManager() {
    if (configMgr == null) {
      configMgr = new SettingsConfigurationManager();
    }
    return configMgr;
  }

  /** Drops the settings read so far, so they are read again from the current configuration. */
  static synchronized void reset() {
    configMgr = null;
  }

  /**
   * The current settings: the file's content, or the defaults when there is no file yet.
   */
  public synchronized SettingsObject getSettings(SettingsType type) {
    SettingsObject current = settings.get(type);
    if (current == null) {
      try {
        current = newSettings(type);
        File file = new File(current.getPersistantFileName());
        if (file.isFile()) {
          try (InputStream in = new FileInputStream(file)) {
            current.loadFrom(in);
          }
        }
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
      settings.put(type, current);
    }
    return current;
  }

  /** A copy of the current settings, to be changed and passed to updateStateObject. */
  public synchronized SettingsObject getSettingsForUpdate(SettingsType type)
      throws ConfigurationManagerException {
    try {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      getSettings(type).writeTo(bytes);
      SettingsObject copy = newSettings(type);
      copy.loadFrom(new ByteArrayInputStream(bytes.toByteArray()));
      return copy;
    } catch (Exception e) {
      throw new ConfigurationManagerException(new Message("C0001E.SETTINGS_COPY_FAILED",
          type.name()), e);
    }
  }

  /** Writes the settings to their file and makes them the current ones. */
  public synchronized void updateStateObject(SettingsType type, SettingsObject update)
      throws ConfigurationManagerException {
    String fileName = update.getPersistantFileName();
    try (OutputStream out = new FileOutputStream(fileName)) {
      update.writeTo(out);
    } catch (Exception e) {
      throw new ConfigurationManagerException(new Message("C0002E.SETTINGS_WRITE_FAILED",
          fileName), e);
    }
    settings.put(type, update);
  }

  private static SettingsObject newSettings(SettingsType type) throws ReflectiveOperationException {
    return type.settingsClass.getDeclaredConstructor().newInstance();
  }
}
