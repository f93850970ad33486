package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

/**
 * Shared instance; adds no behaviour of its own beyond BaseObjectType.
 */
public class ObjectTypeInstance extends BaseObjectType {

  /** One instance for general use. */
  public static ObjectTypeInstance INSTANCE = new ObjectTypeInstance();

}
