package com.ibm.fluidquery.postgresql.jdbc.base;

/**
 * Messages of one driver; the texts come from the shared bundle.
 */
public class BaseLocalMessages extends BaseMessages {
}
