/*
 * Fills a SparkSQLDataSource from the string address entries of a JNDI Reference, as the
 * per-driver hook of the base data source factory. Each named entry is looked up in turn and
 * applied only when present, so properties absent from the reference keep the values the data
 * source already has. Integer and boolean entries are parsed from their string content, and all
 * other entries are copied as strings. Lookups run in a fixed order, so an exception partway
 * through leaves the earlier properties set and the later ones untouched.
 */
package com.ibm.fluidquery.jdbcx.sparksql;

import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;
import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class SparkSQLDataSourceFactory extends BaseDataSourceFactory {

    private static String footprint = "$Revision$";

    @Override
    protected void implLoadProperties(Reference ref, BaseDataSource ds) {

        // The cast expects the factory to be handed a SparkSQLDataSource; any other subclass
        // throws ClassCastException, which the handler below does not catch.
        SparkSQLDataSource mds = (SparkSQLDataSource) ds;

        // Only NullPointerException is swallowed, and it stops the remaining assignments; a
        // NumberFormatException from a bad integer such as "abc" propagates to the caller instead.
        try {
            // One variable is reused for every lookup, and each condition assigns it before
            // testing for null.
            RefAddr refAddr;

            if ((refAddr = ref.get("longDataCacheSize")) != null)
                mds.longDataCacheSize = Integer.parseInt((String)refAddr.getContent());
            if ((refAddr = ref.get("defaultOrderByLimit")) != null)
                mds.defaultOrderByLimit = Integer.parseInt((String)refAddr.getContent());
            // Boolean.parseBoolean yields true only for "true" in any letter case, so "yes" or "1"
            // sets the flag to false rather than leaving it unchanged.
            if ((refAddr = ref.get("useNativeCatalogFunctions")) != null)
                mds.useNativeCatalogFunctions = Boolean.parseBoolean((String)refAddr.getContent());
            if ((refAddr = ref.get("catalogMode")) != null)
                mds.catalogMode = (String)refAddr.getContent();
            if ((refAddr = ref.get("enableCrossJoin")) != null)
                mds.enableCrossJoin = (String)refAddr.getContent();

            if ((refAddr = ref.get("stringDescribeType")) != null)
                mds.stringDescribeType = (String)refAddr.getContent();
            if ((refAddr = ref.get("binaryDescribeType")) != null)
                mds.binaryDescribeType = (String)refAddr.getContent();
            // This is the only size that goes through a setter rather than a direct field write,
            // so any checks or side effects in that setter apply to this size and not to
            // maxBinarySize.
            if ((refAddr = ref.get("maxStringSize")) != null)
                mds.setMaxStringSize(Integer.parseInt((String)refAddr.getContent()));
            if ((refAddr = ref.get("maxBinarySize")) != null)
                mds.maxBinarySize = Integer.parseInt((String)refAddr.getContent());

            if ((refAddr = ref.get("transactionMode")) != null)
                mds.transactionMode = (String)refAddr.getContent();
            if ((refAddr = ref.get("useCurrentSchema")) != null)
                mds.useCurrentSchema = Boolean.parseBoolean((String)refAddr.getContent());
            if ((refAddr = ref.get("wireProtocolVersion")) != null)
                mds.wireProtocolVersion = (String)refAddr.getContent();

            if ((refAddr = ref.get("authenticationMethod")) != null)
                mds.authenticationMethod = (String)refAddr.getContent();
            if ((refAddr = ref.get("encryptionMethod")) != null)
                mds.encryptionMethod = (String)refAddr.getContent();
            // Key store and trust store entries and their passwords are copied as they are, with
            // no parsing or checking.
            if ((refAddr = ref.get("keyStore")) != null)
                mds.keyStore = (String)refAddr.getContent();
            if ((refAddr = ref.get("keyStorePassword")) != null)
                mds.keyStorePassword = (String)refAddr.getContent();
            if ((refAddr = ref.get("keyPassword")) != null)
                mds.keyPassword = (String)refAddr.getContent();
            if ((refAddr = ref.get("trustStore")) != null)
                mds.trustStore = (String)refAddr.getContent();
            if ((refAddr = ref.get("trustStorePassword")) != null)
                mds.trustStorePassword = (String)refAddr.getContent();
            if ((refAddr = ref.get("validateServerCertificate")) != null)
                mds.validateServerCertificate = Boolean.parseBoolean((String)refAddr.getContent());
            if ((refAddr = ref.get("hostNameInCertificate")) != null)
                mds.hostNameInCertificate = (String)refAddr.getContent();

            if ((refAddr = ref.get("transportMode")) != null)
                mds.transportMode = (String)refAddr.getContent();
            if ((refAddr = ref.get("httpPath")) != null)
                mds.httpPath = (String)refAddr.getContent();
            if ((refAddr = ref.get("cookieName")) != null)
                mds.cookieName = (String)refAddr.getContent();
            if ((refAddr = ref.get("enableCookieAuthentication")) != null)
                mds.enableCookieAuthentication = Boolean.parseBoolean((String)refAddr.getContent());
            if ((refAddr = ref.get("impersonateUser")) != null)
                mds.impersonateUser = (String)refAddr.getContent();

            if ((refAddr = ref.get("arrayInsertSize")) != null)
                mds.arrayInsertSize = Integer.parseInt((String)refAddr.getContent());
            if ((refAddr = ref.get("arrayFetchSize")) != null)
                mds.arrayFetchSize = Integer.parseInt((String)refAddr.getContent());
            if ((refAddr = ref.get("batchMechanism")) != null)
                mds.batchMechanism = (String)refAddr.getContent();

            // A present but unparsable value here also gives false, as with the other boolean
            // entries.
            if ((refAddr = ref.get("zookeeperDiscovery")) != null)
                mds.zookeeperDiscovery = Boolean.parseBoolean((String)refAddr.getContent());
            if ((refAddr = ref.get("zookeeperNamespace")) != null)
                mds.zookeeperNamespace = (String)refAddr.getContent();
        }
        catch (NullPointerException e) {
            // remaining properties keep their current values
        }
    }
}
