package com.ibm.fluidquery.portal.api;

/**
 * Marks the portal's request handlers.
 */
public interface ConstantsAPI {
}
