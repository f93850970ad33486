package com.ibm.ecmts.common.config.meta;

/**
 * A property set for the whole system.
 */
public class SystemProperty implements Property {
  private final String name;

  public SystemProperty(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
