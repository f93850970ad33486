package com.ibm.fluidquery.postgresql.jdbcx.base;

/** Settings of an XA connection. */
public class XAConnectionParameters {
}
