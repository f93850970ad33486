package com.ibm.fluidquery.jdbc.greenplum;

import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;

/**
 * The implementation connection ConnectionFactory loads for the Greenplum driver; its class name
 * makes AbstractPostgresConnection take the Greenplum paths.
 */
public class GreenplumImplConnection extends AbstractPostgresConnection {
}
