package com.ibm.kc.config;

/**
 * The settings read through KCConfig: each is the system property NAME, or DEFAULT when that is
 * not set.
 */
public enum KCProperties {
  /** The mime types file (extension=type lines); its default is also a classpath resource. */
  MIME_TYPES_PATH("kc.mimeTypesPath", "mime.types");

  public final String NAME;
  public final String DEFAULT;

  private KCProperties(String name, String defaultValue) {
    this.NAME = name;
    this.DEFAULT = defaultValue;
  }
}
