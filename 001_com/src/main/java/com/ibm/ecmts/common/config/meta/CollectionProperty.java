/*
 * Wraps a per-collection property name; toString gives the bare name, as SystemProperty does.
 */
package com.ibm.ecmts.common.config.meta;

/**
 * A property set per collection.
 */
public class CollectionProperty implements Property {
  private final String name;

  public CollectionProperty(String name) {
    this.name = name;
  }

  @Override
  public String toString() {
    return name;
  }
}
