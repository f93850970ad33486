package com.ibm.ecmts.common.config.meta;

/**
 * A configuration property name.
 */
public interface Property {
}
