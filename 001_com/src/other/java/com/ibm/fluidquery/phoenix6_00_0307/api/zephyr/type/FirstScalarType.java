package com.ibm.fluidquery.phoenix6_00_0307.api.zephyr.type;

/**
 * Shared instance; adds no behaviour of its own beyond ScalarType.
 */
public class FirstScalarType extends ScalarType {

  /** One instance for general use. */
  public static FirstScalarType INSTANCE = new FirstScalarType();

}
