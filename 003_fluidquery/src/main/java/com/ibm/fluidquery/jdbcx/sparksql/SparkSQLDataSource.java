package com.ibm.fluidquery.jdbcx.sparksql;

import com.ibm.fluidquery.postgresql.jdbcx.base.BaseDataSource;

/**
 * Data source of the SparkSQL driver. Each field is the connection property of the same name;
 * a field left null keeps the driver's default. SparkSQLDataSourceFactory builds one from a JNDI
 * Reference.
 */
public class SparkSQLDataSource extends BaseDataSource {

    public Integer longDataCacheSize;
    public Integer defaultOrderByLimit;
    public Boolean useNativeCatalogFunctions;
    public String catalogMode;
    public String enableCrossJoin;
    public String stringDescribeType;
    public String binaryDescribeType;
    public Integer maxStringSize;
    public Integer maxBinarySize;
    public String transactionMode;
    public Boolean useCurrentSchema;
    public String wireProtocolVersion;
    public String authenticationMethod;
    public String encryptionMethod;
    public String keyStore;
    public String keyStorePassword;
    public String keyPassword;
    public String trustStore;
    public String trustStorePassword;
    public Boolean validateServerCertificate;
    public String hostNameInCertificate;
    public String transportMode;
    public String httpPath;
    public String cookieName;
    public Boolean enableCookieAuthentication;
    public String impersonateUser;
    public Integer arrayInsertSize;
    public Integer arrayFetchSize;
    public String batchMechanism;
    public Boolean zookeeperDiscovery;
    public String zookeeperNamespace;

    public void setMaxStringSize(int maxStringSize) {
        this.maxStringSize = maxStringSize;
    }
}
