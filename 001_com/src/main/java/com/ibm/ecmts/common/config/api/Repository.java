package com.ibm.ecmts.common.config.api;

/**
 * A store of configuration values, handed to each validator with the value it checks.
 */
public interface Repository {
}
