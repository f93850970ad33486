package com.ibm.kc.config;

/**
 * Told when one of the settings it names changes its value.
 */
public interface KCPropertiesChangeListener {
  public void propertyChanged(String property);

  /** The NAMEs of the settings to watch. */
  public String[] getKCProperties();
}
