/*
 * Rebuilds the settings of an SForceDataSource from a JNDI Reference during object lookup. The
 * base factory loads the shared properties first. Then each named address found in the reference
 * is read as a String and written onto the matching field, parsed to int or boolean where the
 * field needs it. An address that is absent leaves its field untouched, so the data source keeps
 * whatever value it already held.
 */
package com.ibm.fluidquery.jdbcx.sforce;

import com.ibm.fluidquery.jdbcx.base6_00_000448.BaseDataSource;
import com.ibm.fluidquery.phoenix6_00_0307.jdbcx.BaseDataSourceFactory;

import javax.naming.RefAddr;
import javax.naming.Reference;

public class SForceDataSourceFactory extends BaseDataSourceFactory {
	/**
	 * Each block looks one address up by its type name, and Reference.get matches that name
	 * exactly, case included. So "enablePkChunking", "pkChunkSize", "portNumber", "serverName",
	 * "enableBulkFetch" and "enableBulkLoad" must be stored with that capitalisation, while the
	 * other names are all lower case.
	 */
	@Override
	protected void implLoadProperties(Reference reference, BaseDataSource dataSource) {
		super.implLoadProperties(reference, dataSource);
		// The cast assumes the factory was handed an SForceDataSource. Any other BaseDataSource
		// subclass throws ClassCastException here, before any property is read.
		SForceDataSource sforceDataSource = (SForceDataSource) dataSource;
		// Only NullPointerException is caught. A malformed number makes Integer.parseInt throw
		// NumberFormatException, and address content that is not a String throws
		// ClassCastException; both reach the caller, and fields assigned before the failing
		// address stay set.
		try {
			RefAddr accessTokenAddr = reference.get("accesstoken");
			if (accessTokenAddr != null) {
				sforceDataSource.accessToken = ((String) accessTokenAddr.getContent());
			}
			RefAddr bulkFetchThresholdAddr;
			// Integer properties parse the content as a signed decimal. For example, content "500"
			// gives 500, while "", "5k" or null content throws NumberFormatException.
			if ((bulkFetchThresholdAddr = reference.get("bulkfetchthreshold")) != null) {
				sforceDataSource.bulkFetchThreshold = Integer
						.parseInt((String) bulkFetchThresholdAddr.getContent());
			}
			RefAddr bulkLoadAsyncAddr;
			if ((bulkLoadAsyncAddr = reference.get("bulkloadasync")) != null) {
				// Boolean.parseBoolean returns true only for "true" in any letter case. "yes", "1"
				// and null content all yield false rather than an error.
				sforceDataSource.bulkLoadAsync = Boolean.parseBoolean((String) bulkLoadAsyncAddr
						.getContent());
			}
			RefAddr bulkLoadConcurrencyModeAddr;
			if ((bulkLoadConcurrencyModeAddr = reference.get("bulkloadconcurrencymode")) != null) {
				sforceDataSource.bulkLoadConcurrencyMode = ((String) bulkLoadConcurrencyModeAddr.getContent());
			}
			RefAddr bulkLoadPollIntervalAddr;
			if ((bulkLoadPollIntervalAddr = reference.get("bulkloadpollinterval")) != null) {
				sforceDataSource.bulkLoadPollInterval = Integer
						.parseInt((String) bulkLoadPollIntervalAddr.getContent());
			}
			RefAddr bulkLoadThresholdAddr;
			if ((bulkLoadThresholdAddr = reference.get("bulkloadthreshold")) != null) {
				sforceDataSource.bulkLoadThreshold = Integer
						.parseInt((String) bulkLoadThresholdAddr.getContent());
			}
			RefAddr clientIdAddr;
			if ((clientIdAddr = reference.get("clientid")) != null) {
				sforceDataSource.clientId = ((String) clientIdAddr.getContent());
			}
			RefAddr clientSecretAddr;
			if ((clientSecretAddr = reference.get("clientsecret")) != null) {
				sforceDataSource.clientSecret = ((String) clientSecretAddr.getContent());
			}
			RefAddr enableHttpChunkingAddr;
			if ((enableHttpChunkingAddr = reference.get("enablehttpchunking")) != null) {
				sforceDataSource.enableHttpChunking = Boolean.parseBoolean((String) enableHttpChunkingAddr
						.getContent());
			}
			RefAddr enablePkChunkingAddr;
			if ((enablePkChunkingAddr = reference.get("enablePkChunking")) != null) {
				sforceDataSource.enablePkChunking = Boolean.parseBoolean((String) enablePkChunkingAddr
						.getContent());
			}
			RefAddr enableReportParametersAddr;
			if ((enableReportParametersAddr = reference.get("enablereportparameters")) != null) {
				sforceDataSource.enableReportParameters = Boolean.parseBoolean((String) enableReportParametersAddr
						.getContent());
			}
			RefAddr encryptionMethodAddr;
			if ((encryptionMethodAddr = reference.get("encryptionmethod")) != null) {
				sforceDataSource.encryptionMethod = ((String) encryptionMethodAddr.getContent());
			}
			RefAddr loginHostAddr;
			if ((loginHostAddr = reference.get("loginhost")) != null) {
				sforceDataSource.loginHost = ((String) loginHostAddr.getContent());
			}
			RefAddr maxDescribeObjectsAddr;
			if ((maxDescribeObjectsAddr = reference.get("maxdescribeobjects")) != null) {
				sforceDataSource.maxDescribeObjects = Integer.parseInt((String) maxDescribeObjectsAddr
						.getContent());
			}
			RefAddr oauthCodeAddr;
			if ((oauthCodeAddr = reference.get("oauthcode")) != null) {
				sforceDataSource.oauthCode = ((String) oauthCodeAddr.getContent());
			}
			RefAddr oauthScopeAddr;
			// The address type read here is "scope", not "oauthscope", although the value lands in
			// oauthScope.
			if ((oauthScopeAddr = reference.get("scope")) != null) {
				sforceDataSource.oauthScope = ((String) oauthScopeAddr.getContent());
			}
			RefAddr pkChunkSizeAddr;
			if ((pkChunkSizeAddr = reference.get("pkChunkSize")) != null) {
				sforceDataSource.pkChunkSize = Integer.parseInt((String) pkChunkSizeAddr
						.getContent());
			}
			RefAddr portNumberAddr;
			if ((portNumberAddr = reference.get("portNumber")) != null) {
				// The port number goes through setPortNumber rather than a direct field write, so
				// whatever that setter does also applies to the value loaded here.
				sforceDataSource.setPortNumber(Integer.parseInt((String) portNumberAddr
						.getContent()));
			}
			RefAddr preExecuteCorrelatedAddr;
			if ((preExecuteCorrelatedAddr = reference.get("preexecutecorrelated")) != null) {
				sforceDataSource.preExecuteCorrelated = Boolean.parseBoolean((String) preExecuteCorrelatedAddr
						.getContent());
			}
			RefAddr proxyHostAddr;
			if ((proxyHostAddr = reference.get("proxyhost")) != null) {
				sforceDataSource.proxyhost = ((String) proxyHostAddr.getContent());
			}
			RefAddr proxyPasswordAddr;
			if ((proxyPasswordAddr = reference.get("proxypassword")) != null) {
				sforceDataSource.proxypassword = ((String) proxyPasswordAddr.getContent());
			}
			RefAddr proxyPortAddr;
			if ((proxyPortAddr = reference.get("proxyport")) != null) {
				sforceDataSource.proxyport = Integer.parseInt((String) proxyPortAddr
						.getContent());
			}
			RefAddr proxyUserAddr;
			if ((proxyUserAddr = reference.get("proxyuser")) != null) {
				sforceDataSource.proxyuser = ((String) proxyUserAddr.getContent());
			}
			RefAddr readAheadAddr;
			if ((readAheadAddr = reference.get("readahead")) != null) {
				// The "readahead" address fills readAheadThreads, parsed as an int like the other
				// numeric settings.
				sforceDataSource.readAheadThreads = Integer.parseInt((String) readAheadAddr
						.getContent());
			}
			RefAddr refreshSchemaAddr;
			if ((refreshSchemaAddr = reference.get("refreshschema")) != null) {
				sforceDataSource.refreshSchema = Boolean.parseBoolean((String) refreshSchemaAddr
						.getContent());
			}
			RefAddr refreshTokenAddr;
			if ((refreshTokenAddr = reference.get("refreshtoken")) != null) {
				sforceDataSource.refreshToken = ((String) refreshTokenAddr.getContent());
			}
			RefAddr securityTokenAddr;
			if ((securityTokenAddr = reference.get("securitytoken")) != null) {
				sforceDataSource.securityToken = ((String) securityTokenAddr.getContent());
			}
			RefAddr serializeCreateColumnsAddr;
			if ((serializeCreateColumnsAddr = reference.get("serializecreatecolumns")) != null) {
				sforceDataSource.serializeCreateColumns = Boolean.parseBoolean((String) serializeCreateColumnsAddr
						.getContent());
			}
			RefAddr serverNameAddr;
			if ((serverNameAddr = reference.get("serverName")) != null) {
				// The server name, like the port, is set through its setter instead of a direct
				// field assignment.
				sforceDataSource.setServerName((String) serverNameAddr.getContent());
			}
			RefAddr serverPathAddr;
			if ((serverPathAddr = reference.get("serverpath")) != null) {
				sforceDataSource.serverPath = ((String) serverPathAddr.getContent());
			}
			RefAddr enableBulkFetchAddr;
			if ((enableBulkFetchAddr = reference.get("enableBulkFetch")) != null) {
				// The mixed-case "enableBulkFetch" and "enableBulkLoad" addresses set the
				// sf-prefixed fields.
				sforceDataSource.sfEnableBulkFetch = Boolean.parseBoolean((String) enableBulkFetchAddr
						.getContent());
			}
			RefAddr enableBulkLoadAddr;
			if ((enableBulkLoadAddr = reference.get("enableBulkLoad")) != null) {
				sforceDataSource.sfEnableBulkLoad = Boolean.parseBoolean((String) enableBulkLoadAddr
						.getContent());
			}
			RefAddr stmtCallLimitAddr;
			if ((stmtCallLimitAddr = reference.get("stmtcalllimit")) != null) {
				sforceDataSource.stmtCallLimit = Integer.parseInt((String) stmtCallLimitAddr
						.getContent());
			}
			RefAddr wsCompressDataAddr;
			if ((wsCompressDataAddr = reference.get("wscompressdata")) != null) {
				// wscompressdata is stored as the raw string, without boolean or integer parsing.
				sforceDataSource.wsCompressData = ((String) wsCompressDataAddr.getContent());
			}
			RefAddr wsFetchSizeAddr;
			if ((wsFetchSizeAddr = reference.get("wsfetchsize")) != null) {
				sforceDataSource.wsFetchSize = Integer.parseInt((String) wsFetchSizeAddr
						.getContent());
			}
			RefAddr wsPoolSizeAddr;
			if ((wsPoolSizeAddr = reference.get("wspoolsize")) != null) {
				sforceDataSource.wsPoolSize = Integer.parseInt((String) wsPoolSizeAddr
						.getContent());
			}
			RefAddr wsRetryCountAddr;
			if ((wsRetryCountAddr = reference.get("wsretrycount")) != null) {
				sforceDataSource.wsRetryCount = Integer.parseInt((String) wsRetryCountAddr
						.getContent());
			}
			RefAddr wsTimeoutAddr;
			if ((wsTimeoutAddr = reference.get("wstimeout")) != null) {
				sforceDataSource.wsTimeout = Integer.parseInt((String) wsTimeoutAddr
						.getContent());
			}
		} catch (NullPointerException ignored) {
		}
	}
}
