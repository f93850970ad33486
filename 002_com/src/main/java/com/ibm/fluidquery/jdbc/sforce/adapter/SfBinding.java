/*
 * Logs in to the SOAP partner service, either with a user ID and password or with OAuth tokens. It
 * then makes queries, writes, describes, change-feed and recycle-bin calls on that SOAP port, plus
 * REST and bulk HTTP requests that reuse the same session ID. onAttach builds the port from the
 * bundled WSDL, adds message interceptors, logs in, and works out the locale and instance name. It
 * then fixes the endpoint, session header and endpointBase that the later calls read. Each SOAP
 * method reapplies the timeout settings, bumps soapRequestCount, logs an enter line, calls the
 * port and, at FINE, logs an exit line with result counts.
 */
package com.ibm.fluidquery.jdbc.sforce.adapter;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceException;
import org.apache.cxf.configuration.security.ProxyAuthorizationPolicy;
import org.apache.cxf.endpoint.Client;
import org.apache.cxf.endpoint.ClientImpl;
import org.apache.cxf.frontend.ClientProxy;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.interceptor.LoggingInInterceptor;
import org.apache.cxf.interceptor.LoggingOutInterceptor;
import org.apache.cxf.transport.common.gzip.GZIPInInterceptor;
import org.apache.cxf.transport.common.gzip.GZIPOutInterceptor;
import org.apache.cxf.transport.http.HTTPConduit;
import org.apache.cxf.transports.http.configuration.HTTPClientPolicy;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import com.ibm.fluidquery.sforcephoenix.api.Connection2;
import com.ibm.fluidquery.sforcephoenix.api.ConversionException;
import com.ibm.fluidquery.sforcephoenix.api.RequestInfo;
import com.ibm.fluidquery.sforcephoenix.api.Response;
import com.ibm.fluidquery.sforcephoenix.api.auth.OAuthAuthenticator;
import com.ibm.fluidquery.sforcephoenix.api.core.OperationType;
import com.ibm.fluidquery.sforcephoenix.api.core.ResponseFormat;
import com.ibm.fluidquery.sforcephoenix.api.core.StringUtils;
import com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings;
import com.sforce.soap.partner.CallOptions;
import com.sforce.soap.partner.DescribeGlobalResult;
import com.sforce.soap.partner.DescribeSObjectResult;
import com.sforce.soap.partner.EmptyRecycleBinResult;
import com.sforce.soap.partner.GetDeletedResult;
import com.sforce.soap.partner.GetServerTimestampResult;
import com.sforce.soap.partner.GetUpdatedResult;
import com.sforce.soap.partner.GetUserInfoResult;
import com.sforce.soap.partner.InvalidFieldFault;
import com.sforce.soap.partner.InvalidIdFault;
import com.sforce.soap.partner.InvalidQueryLocatorFault;
import com.sforce.soap.partner.InvalidSObjectFault;
import com.sforce.soap.partner.LeadConvert;
import com.sforce.soap.partner.LeadConvertResult;
import com.sforce.soap.partner.LoginFault;
import com.sforce.soap.partner.LoginResult;
import com.sforce.soap.partner.MalformedQueryFault;
import com.sforce.soap.partner.QueryOptions;
import com.sforce.soap.partner.SessionHeader;
import com.sforce.soap.partner.SforceService;
import com.sforce.soap.partner.Soap;
import com.sforce.soap.partner.UnexpectedErrorFault;
import com.sforce.soap.partner.sobject.SObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Session over the SOAP partner API, plus the REST and bulk HTTP calls that reuse its session ID.
 * onAttach must finish before any other call, because it creates the SOAP port, client policy,
 * session header and endpoint base that the other calls use. Every remote call runs guard.check()
 * just before sending and maps SOAP faults through errors.
 */
class SfBinding extends com.ibm.fluidquery.sforcephoenix.api.Session {

	private static String footprint = "$Revision$";
	/**
	 * Set once per JVM by configureProxy; because it is static, later sessions skip proxy setup
	 * even when their own proxy settings differ.
	 */
	static boolean proxyConfigured = false;
	/**
	 * Shared by all instances; retrieve returns this same list whenever the port answers null, so
	 * callers must treat that result as read-only.
	 */
	static ArrayList<SObject> emptyResults = new ArrayList();
	/**
	 * Sent as the client name inside callOptions, which every SOAP call passes along.
	 */
	static final String CLIENT_NAME = "ProgressDataDirectConnectWS/200";
	public static int defaultTimeout = 60000;

    static final String CONTENT_TYPE_HEADER = "Content-Type";

	/**
	 * True only for a reported version from 1.7 inclusive up to 1.8 exclusive, e.g. 1.7 gives true
	 * and 1.8 gives false.
	 */
	static boolean isJava7()
	{
		double jver = com.ibm.fluidquery.sforceutil.JavaInfo.getVersion();

		return (jver >= 1.7) && (jver < 1.8);
	}

	/**
	 * Error factory taken from the connection and cast to SForceErrorFactory; every catch block
	 * below turns a fault or I/O failure into a ConversionException through it.
	 */
	final  SForceErrorFactory errors;
    /**
     * Created by onAttach from the bundled WSDL and null until then, so a SOAP call made before
     * onAttach would throw a NullPointerException.
     */
    private Soap soapPort;
	/**
	 * Set by onAttach from the login result or the OAuth token. It goes into the SOAP session
	 * header, the Cookie or X-SFDC-Session header of doHttpGet and doHttpPost, and the Bearer
	 * header of doRequest.
	 */
	String sessionId;
	/**
	 * Incremented just before each SOAP call's logEnter, so the enter and exit lines of one call
	 * share a number; the login in onAttach takes the first number.
	 */
	int soapRequestCount;
	/**
	 * Counts doHttpGet and doHttpPost sends and calls to incrementHttpCallCount; doRequest leaves
	 * it unchanged.
	 */
	private int httpCallCount;
	/**
	 * Name given to the most recent logEnter, printed again by the next logExit.
	 */
	private String currentMethod;
	/**
	 * Organization name, with " Sandbox" appended when the org is a sandbox.
	 */
	private String instanceName;
	private String endpointBase;
	private final CloseableHttpClient httpClient;
    private Locale locale;
	/**
	 * Built once onAttach has the session ID and passed to every SOAP call except login.
	 */
	private SessionHeader sessionHeader;
	/**
	 * Metadata server URL, taken from the login result or from the urls/metadata entry of the
	 * identity response.
	 */
	String metadataServerUrl;
	/**
	 * WSDL endpoint address read in onAttach before any LoginHost swap; it is not updated after
	 * login.
	 */
	String serverUrl;
	/**
	 * Shared by every SOAP call; it holds only the client name set in the constructor.
	 */
	private final CallOptions callOptions = new CallOptions();
	/**
	 * HTTP client policy of the SOAP port's conduit; applyTimeouts writes to it before each SOAP
	 * call.
	 */
	private HTTPClientPolicy clientPolicy;
	/**
	 * Added to the SOAP port's inbound interceptors in onAttach; listeners passed to
	 * registerListener are attached to it.
	 */
	private ApiInInterceptor inInterceptor;
	/**
	 * Created lazily by getMetadataClient.
	 */
	private MetadataClient metadataClient;
	private Connection2 sessionContext;
	
	/**
	 * Creates and connects the client on the first call and returns that same instance afterwards,
	 * so parent matters only on the first call.
	 */
	MetadataClient getMetadataClient(SfSession parent) throws ConversionException 
	{
		if (this.metadataClient == null) {
			this.metadataClient = new MetadataClient(this);
			this.metadataClient.connect(parent);
		}
		return this.metadataClient;
	}

	int getSoapRequestCount() {
		return this.soapRequestCount;
	}

	int getHttpCallCount() {
		return this.httpCallCount;
	}

	void incrementHttpCallCount() {
		this.httpCallCount++;
	}

	String getInstanceName() {
		return this.instanceName;
	}

	String getEndpointBase() {
		return this.endpointBase;
	}

	Locale getLocale() {
		return this.locale;
	}

	/** The most rows one query call returns: the page size (WSFetchSize) of its query options. */
	int getMaxRowsPerQuery() {
		return this.sessionContext.getSettings().getInteger("WSFetchSize").intValue();
	}

	/** The timeout of the web-service calls (WSTimeout), in seconds. */
	int getTimeoutSeconds() {
		return this.sessionContext.getSettings().getInteger("WSTimeout").intValue();
	}

	/**
	 * Only reads from the connection; no network call happens until onAttach.
	 */
	SfBinding(Connection2 sessionContext) {
		super(sessionContext);
		this.errors = (SForceErrorFactory)sessionContext.getErrorFactory();
		this.httpClient = sessionContext.getHttpClient();
		this.callOptions.setClient(CLIENT_NAME);
		this.sessionContext = sessionContext;
	}

	/**
	 * Converts the runtime's byte counts to whole megabytes by integer division, e.g. 536870912
	 * bytes gives 512; in-use is total minus free.
	 */
	private void logMemoryUsage() {
		long megabyte = 1048576L;

		Runtime runtime = Runtime.getRuntime();

		long maxMemory = runtime.maxMemory();

		long totalMemory = runtime.totalMemory();

		long freeMemory = runtime.freeMemory();

		getLogger().beginGroup("MEMORY USAGE").add("MAX", Long.valueOf(maxMemory / 1048576L))
			.add("TOTAL", Long.valueOf(totalMemory / 1048576L))
			.add("FREE", Long.valueOf(freeMemory / 1048576L))
			.add("INUSE", Long.valueOf((totalMemory - freeMemory) / 1048576L))
			.endGroup().log(Level.FINER, "memory");
	}

	/**
	 * Stores the method name so the matching logExit can print it. Callers bump soapRequestCount
	 * first, so the bracketed number pairs the enter and exit lines of one request.
	 */
	void logEnter(String method, String params) {
		// Memory figures are logged only at FINER, ahead of the FINE enter line.
		if (getLogger().isLoggable(Level.FINER)) {
			logMemoryUsage();
		}
		this.currentMethod = method;
		// The line reads WS_ENTER[n] METHOD # params, e.g. WS_ENTER[3] QUERY # SOQL: followed by
		// the query text.
		getLogger().clear().append(
			new StringBuilder().append("WS_ENTER[").append(this.soapRequestCount).append("] ").append(method).append(" # ").toString());
		if (params != null) {
			getLogger().append(params);
		}
		getLogger().log(Level.FINE, "method");
	}

	/**
	 * Prints the name kept by the last logEnter with the current soapRequestCount, so it must
	 * follow its logEnter before another call bumps the count.
	 */
	void logExit(String params) {
		getLogger().clear().append(
			new StringBuilder().append("WS_EXIT[").append(this.soapRequestCount).append("] ").append(this.currentMethod)
					.append(" # ").toString());

		if (params != null) {
			getLogger().append(params);
		}
		getLogger().log(Level.FINE, "method");
	}

	/**
	 * Goes through epoch milliseconds, so any precision finer than a millisecond is lost before
	 * DateTimeConverter formats the value.
	 */
	static String formatTimestamp(XMLGregorianCalendar cal) {
		GregorianCalendar gcal = cal.toGregorianCalendar();
		return DateTimeConverter.formatTimestamp(gcal.getTimeInMillis());
	}

	/**
	 * inInterceptor is created in onAttach, so this must not be called before onAttach.
	 */
	void registerListener(MessageListener listener) {
		this.inInterceptor.addListener(listener);
	}

	/**
	 * Static and synchronized because it writes JVM-wide system properties; the body runs only on
	 * the first attach in the JVM.
	 */
	private static synchronized void configureProxy(ParsedSettings settings) {
		if (!proxyConfigured) {
			String proxyHost = settings.getString("ProxyHost");
			int proxyPort = settings.getInteger("ProxyPort").intValue();
			String proxyUser = settings.getString("ProxyUser");
			char[] proxyPassword = settings.getChars("ProxyPassword");

			// An empty http.proxyHost property is removed; a non-empty one stays unless ProxyHost
			// replaces it below.
			if ("".equals(System.getProperty("http.proxyHost"))) {
				System.clearProperty("http.proxyHost");
			}

			if ((proxyHost != null) && (proxyHost.length() > 0)) {
				System.setProperty("http.proxyHost", proxyHost);
			}

			// A ProxyPort of 0 counts as not set and leaves any existing http.proxyPort in place.
			if (proxyPort != 0) {
				System.setProperty("http.proxyPort", Integer.toString(proxyPort));
			}

			if ((proxyUser != null) && (proxyUser.length() > 0)) {
				System.setProperty("http.proxyUser", proxyUser);
			}

			if ((proxyPassword != null) && (proxyPassword.length > 0)) {
				System.setProperty("http.proxyPassword", new String(proxyPassword));
			}

			proxyConfigured = true;
		}
	}

	/**
	 * Reads the property inside doPrivileged. A PrivilegedActionException is logged at CONFIG and
	 * gives null, as does a property that is not set.
	 */
	String getSystemProperty(String name) {
		try {
			return (String) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				public String readProperty() {
					return System.getProperty(name);
				}

				@Override
				public Object run() throws Exception {
					return readProperty();
				}
			});
		}
		catch (PrivilegedActionException ex) {
			if (getLogger().isLoggable(Level.CONFIG)) {
				getLogger().clear();
				getLogger().log(Level.CONFIG, new StringBuilder()
						.append("Unable to get system property: ").append(name).toString());
			}
		}
		return null;
	}

	/**
	 * The name is resolved by Class.getResource relative to this class's package. A missing
	 * resource gives null, and a PrivilegedActionException becomes ERR_PRIVILEGED_ACTION.
	 */
	URL getResourceUrl(String resource) throws ConversionException {
		URL url = null;
		try {
			url = (URL) AccessController.doPrivileged(new PrivilegedExceptionAction() {
				@Override
				public Object run() {
					return getClass().getResource(resource);
				}
			});
		}
		catch (PrivilegedActionException e) {
			throw this.errors.exceptionError(e, SForceErrorFactory.ERR_PRIVILEGED_ACTION);
		}
		return url;
	}

	/**
	 * An empty ProxyUser or ProxyPassword falls back to the http.proxyUser or http.proxyPassword
	 * property, but a null one does not. A policy is returned only if the user or password ends up
	 * non-empty; e.g. ProxyUser "" with http.proxyUser set to u1 and a null ProxyPassword gives
	 * user u1 and a null password.
	 */
	ProxyAuthorizationPolicy createProxyPolicy(com.ibm.fluidquery.sforcephoenix.api.props.ParsedSettings settings)
			throws ConversionException {
		String proxyUser = settings.getString("ProxyUser");
		char[] proxyPassword = settings.getChars("ProxyPassword");

		if ((proxyUser != null) && (proxyUser.length() == 0)) {
			String sysProperty = getSystemProperty("http.proxyUser");
			if (sysProperty != null) {
				proxyUser = sysProperty;
			}
		}
		if ((proxyPassword != null) && (proxyPassword.length == 0)) {
			String sysProperty = getSystemProperty("http.proxyPassword");
			if (sysProperty != null) {
				proxyPassword = sysProperty.toCharArray();
			}
		}
		if (((proxyUser != null) && (proxyUser.length() > 0))
				|| ((proxyPassword != null) && (proxyPassword.length > 0))) {
			ProxyAuthorizationPolicy proxyPolicy = new ProxyAuthorizationPolicy();
			proxyPolicy.setUserName(proxyUser);
			proxyPolicy.setPassword(proxyPassword == null ? null : new String(proxyPassword));
			return proxyPolicy;
		}
		return null;
	}

	/**
	 * Builds the SOAP port and logs in by one of two paths chosen by authenticationMethod. It
	 * leaves sessionId, instanceName, locale, the endpoint address, sessionHeader and endpointBase
	 * set. webServiceError gets true here but false in every other call.
	 */
	@Override
	public void onAttach(com.ibm.fluidquery.sforcephoenix.api.Connection2 connection)
			throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();

		// Runs before the port is built, so the JVM-wide proxy properties are in place before the
		// first request is sent.
		configureProxy(settings);

		ProxyAuthorizationPolicy proxyPolicy = null;

		Interceptor msgLoggerIn = null;

		Interceptor msgLoggerOut = null;

		Interceptor gzipIn = null;

		Interceptor gzipOut = null;

		// Only the value Compress, in any case, adds the gzip interceptors; the setting must be
		// non-null because equalsIgnoreCase is called on it.
		boolean doCompress = settings.getString("WSCompressData").equalsIgnoreCase("Compress");

		URL wsdlLocation = getResourceUrl("partner.wsdl");

		SforceService service = new SforceService(wsdlLocation);

		this.soapPort = service.getSoap();

		// In JAX-WS the request context holds the address the port sends to, so writing a new
		// address there redirects every later call.
		Map requestContext = ((BindingProvider) this.soapPort)
				.getRequestContext();

		String endpoint = (String) requestContext
				.get("javax.xml.ws.service.endpoint.address");

		this.serverUrl = endpoint;

		// The API version is the text after the last slash of the WSDL endpoint, e.g. an address
		// ending "/u/v" gives "v". It is recorded with SforceAdapter and substituted for {version}
		// in the OAuth URLs.
		int lastNdx = endpoint.lastIndexOf('/');
		String apiVersion = endpoint.substring(lastNdx + 1);

		SforceAdapter.setVersion(apiVersion);
		String loginHost = settings.getString("LoginHost");

		// When LoginHost differs from the WSDL host, only the host is swapped. Protocol and path
		// plus query stay, and any explicit port is dropped because the three-argument URL
		// constructor uses the default port.
		if (loginHost != null) {
			try {
				URL url = new URL(endpoint);
				if (!(url.getHost().equals(loginHost))) {
					url = new URL(url.getProtocol(), loginHost, url.getFile());
					endpoint = url.toString();
					requestContext
							.put("javax.xml.ws.service.endpoint.address",
									endpoint);
				}
			}
			catch (MalformedURLException ex) {
				throw this.errors.exceptionError(ex, SForceErrorFactory.ERR_MALFORMED_URL);
			}
		}

		Client wsClient = ClientProxy.getClient(this.soapPort);

		// The conduit's client policy is kept so applyTimeouts can change timeouts before each
		// later call.
		HTTPConduit hc = (HTTPConduit) ((ClientImpl) wsClient).getConduit();
		this.clientPolicy = hc.getClient();

		proxyPolicy = createProxyPolicy(settings);
		if (proxyPolicy != null) {
			hc.setProxyAuthorization(proxyPolicy);
		}

		List inInterceptors = wsClient.getInInterceptors();
		List outInterceptors = wsClient.getOutInterceptors();

		// Created once per instance, so listeners registered on it carry over to the new port
		// built by a repeated attach.
		if (this.inInterceptor == null) {
			this.inInterceptor = new ApiInInterceptor();
		}

		inInterceptors.add(this.inInterceptor);

		if (settings.getBoolean("LogSOAP")) {
			msgLoggerIn = new LoggingInInterceptor();
			msgLoggerOut = new LoggingOutInterceptor();
			inInterceptors.add(msgLoggerIn);
			outInterceptors.add(msgLoggerOut);
		}

		if (doCompress) {
			gzipIn = new GZIPInInterceptor();
			gzipOut = new GZIPOutInterceptor();

			inInterceptors.add(gzipIn);
			outInterceptors.add(gzipOut);
		}

		// Applied before login so the login request itself is bounded by WSTimeout.
		applyTimeouts(this.clientPolicy, settings);

		boolean isLog = getLogger().isLoggable(Level.FINE);
		String locale;
		try {
			// UserIDPassword, ignoring case, selects the SOAP login; any other value takes the
			// OAuth path through the identity service.
			if (settings.getString("authenticationMethod").equalsIgnoreCase(
					"UserIDPassword")) {
				String userId = settings.getString("User");

				char[] passwordIn = settings.getChars("Password");
				char[] securityToken = settings.getChars("SecurityToken");
				String password = new String(passwordIn);

				// A non-empty security token is appended straight to the password, e.g. password
				// pw and token tk are sent as pwtk.
				if ((securityToken != null) && (securityToken.length != 0)) {
					String token = new String(securityToken);
					password = new StringBuilder().append(password)
							.append(token).toString();
				}

				// Counted, logged and guarded like every other SOAP call.
				this.soapRequestCount += 1;
				if (isLog) {
					logEnter("LOGIN", new StringBuilder()
							.append("SOAPADDRESS: ").append(endpoint)
							.append(" | USERID: ").append(userId).toString());
				}

				guard.check();

				LoginResult result = this.soapPort.login(userId, password, null,
						this.callOptions);

				// On this path the instance name comes from the organization name in the login's
				// user info, and isSandbox on the login result decides the suffix.
				GetUserInfoResult userInfo = result.getUserInfo();
				this.instanceName = userInfo.getOrganizationName();
				if (result.isSandbox()) {
					this.instanceName = new StringBuilder()
							.append(this.instanceName).append(" Sandbox")
							.toString();
				}
				locale = userInfo.getUserLocale();
				this.sessionId = result.getSessionId();
				// The server URL from login replaces the login endpoint and is written into the
				// request context after the try.
				endpoint = result.getServerUrl();
				this.metadataServerUrl = result.getMetadataServerUrl();
			} else {
				String userInfoUrl = null;
				boolean sandbox = false;

				// With no RefreshToken, the stored AccessToken becomes the session ID as it is,
				// and a userinfo call on LoginHost yields the identity URL in its sub field. With
				// a RefreshToken, the authenticator's token info supplies both the access token
				// and the identity URL (id).
				if (settings.getChars("RefreshToken") == null) {
					char[] accessToken = settings.getChars("AccessToken");
					this.sessionId = new String(accessToken);

					// LoginHost is placed into this URL as it is, and the token travels as a query
					// parameter.
					JsonNode userJson = connection.executeRequest(new HttpGet("https://" + loginHost
							+ "/services/oauth2/userinfo?oauth_token=" + this.sessionId), OperationType.LOGIN,
							null, ResponseFormat.JSON, "openRequest").getJson();

					userInfoUrl = StringUtils.getText(StringUtils.getNode(userJson, "sub"), null);
				} else {
					OAuthAuthenticator auth = (OAuthAuthenticator) connection.getAuthenticator();
					JsonNode tokenInfo;
					tokenInfo = auth.getTokenInfo();

					this.sessionId = StringUtils.getText(StringUtils.getNode(tokenInfo,
							"access_token"), null);
					userInfoUrl = StringUtils.getText(StringUtils.getNode(tokenInfo, "id"), null);
				}

			// The identity response supplies the locale, the organization ID and the partner,
			// metadata and REST URLs, with {version} replaced by the API version.
			JsonNode userJson = connection.executeRequest(new HttpGet(userInfoUrl), OperationType.API,
					null, ResponseFormat.JSON, "openRequest").getJson();
			locale = StringUtils.getText(StringUtils.getNode(userJson, "locale"), null);
			endpoint = StringUtils.getText(StringUtils.getNode(userJson, "urls/partner"), null)
					.replace("{version}", apiVersion);
			this.metadataServerUrl = StringUtils.getText(StringUtils.getNode(userJson, "urls/metadata"),
					null).replace("{version}", apiVersion);

			String organizationId = StringUtils.getText(StringUtils.getNode(userJson,
					"organization_id"), null);
			String restEndpoint = StringUtils.getText(StringUtils.getNode(userJson, "urls/rest"), null)
					.replace("{version}", apiVersion);

			// checkSandbox also overwrites instanceName with the organization's Name, and the
			// suffix below is added to that.
			sandbox = checkSandbox(connection, organizationId, restEndpoint);
				
				if(getLogger().isLoggable(Level.FINE)) {
				    getLogger().append("instanceName is " + this.instanceName + " IsSandbox = " + sandbox);
	    		}

			if (sandbox) {
				this.instanceName = new StringBuilder()
						.append(this.instanceName).append(" Sandbox")
						.toString();
			}
		}

		// locale must be non-null here; an empty string falls back to the JVM default.
		boolean isLocaleValid = locale.length() > 0;

		if (isLocaleValid) {
			// Splits at the first underscore, e.g. en_US gives language en and country US, and
			// a_b_c gives country b_c; without an underscore only a language is set.
			int ndx = locale.indexOf('_');
			boolean isNotCompound = ndx < 0;
			try {
				if (isNotCompound)
					this.locale = new Locale(locale);
				else {
					String language = locale.substring(0, ndx);
					String country = locale.substring(ndx + 1);
					this.locale = new Locale(language, country);
				}
			} catch (Exception e) {
				// Any exception while building the Locale also falls back to the default.
				isLocaleValid = false;
			}
		}

		if (!(isLocaleValid)) {
			this.locale = Locale.getDefault();
		}

		if (getLogger().isLoggable(Level.FINER)) {
			getLogger().section("localeInfo")
					.put("sUserLocale", locale)
					.put("language", this.locale.getLanguage())
					.put("country", this.locale.getCountry());

			getLogger().log(Level.FINER, "SfWebService.login");
		}
	} catch (UnexpectedErrorFault soapEx) {
		  throw this.errors.unexpectedError(soapEx);
	  } catch (LoginFault soapEx) {
		  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_LOGIN);
		} catch (InvalidIdFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		} catch (WebServiceException soapEx) {
			throw this.errors.webServiceError(soapEx, true);
		}

	// From here on every SOAP call goes to the server URL found at login instead of the login
	// endpoint.
	requestContext
				.put("javax.xml.ws.service.endpoint.address",
						endpoint);

	this.sessionHeader = new SessionHeader();

	this.sessionHeader.setSessionId(this.sessionId);

	URL url = null;
	try {
		url = new URL(endpoint);
	} catch (MalformedURLException mux) {
		throw this.errors.exceptionError(mux, SForceErrorFactory.ERR_MALFORMED_URL);
	}

	this.endpointBase = new StringBuilder().append(url.getProtocol())
				.toString();

	this.endpointBase = new StringBuilder().append(this.endpointBase)
				.append("://").toString();
	this.endpointBase = new StringBuilder().append(this.endpointBase)
				.append(url.getHost()).toString();
	this.endpointBase = new StringBuilder().append(this.endpointBase)
				.append("/").toString();

	// The session ID is masked in the exit log.
	if (isLog)
		logExit(new StringBuilder().append("ENDPOINT: ").append(endpoint)
				.append(" | ").append("SESSIONID: ").append("********")
				.toString());
}

	/**
	 * Runs a REST SOQL query for the organization row and returns its IsSandbox flag after copying
	 * its Name into instanceName. restEndpoint must end in a slash since query/ is appended
	 * directly, and the response must hold at least one record.
	 */
	private boolean checkSandbox(Connection2 connection, String organizationId,
								 String restEndpoint) {
		String orgUrl = restEndpoint + "query/?q=SELECT+Id,Name,IsSandbox+FROM+Organization+WHERE+Id='" + organizationId + "'";
		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().append("SOQL Query for getOrganizationDetails is " + orgUrl);
		}
		JsonNode orgJson = connection.executeRequest(new HttpGet(orgUrl), OperationType.API,
				null, ResponseFormat.JSON, "getOrganizationDetails").getJson();
		ArrayNode records = (ArrayNode) StringUtils.getNode(orgJson, "records");
		this.instanceName = records.get(0).get("Name").asText();
		return records.get(0).get("IsSandbox").booleanValue();
	}

	@Override
	public void onDetach(Connection2 connection)
			throws ConversionException {
	}

	/**
	 * Runs the SOQL in SoapRequest.soql; info must be a SoapRequest or the cast throws. The first
	 * page, at most WSFetchSize rows, lands in holder.queryResult, and its locator is what
	 * queryMore continues from.
	 */
	@Override
	public Response execute(Connection2 connection, RequestInfo info)
			throws ConversionException {
		
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();

		boolean isLog = getLogger().isLoggable(Level.FINE);

		// Re-applied on each call so a changed WSTimeout or EnableHTTPChunking takes effect on the
		// next request.
		applyTimeouts(this.clientPolicy, settings);

		QueryOptions qo = new QueryOptions();

		qo.setBatchSize(settings.getInteger("WSFetchSize"));
		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("QUERY", new StringBuilder().append("SOQL: ")
					.append(((SoapRequest) info).soql).toString());
		}

		// ResultHolder is the Response handed back; only its queryResult slot is filled here.
		ResultHolder holder = new ResultHolder();

		try {
			guard.check();
			holder.queryResult = this.soapPort.query(((SoapRequest) info).soql,
					this.sessionHeader, this.callOptions, qo, null,
					null, null);
		} catch (InvalidIdFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		  } catch (InvalidFieldFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		  } catch (MalformedQueryFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_MALFORMED_QUERY);
		  } catch (InvalidSObjectFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		  } catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (InvalidQueryLocatorFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_QUERY_LOCATOR);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
			}

		// A null record list is logged as a count of 0.
		if (isLog) {
			String locator = holder.queryResult.getQueryLocator();
			List results = holder.queryResult.getRecords();
			int count = results == null ? 0 : results.size();
			logExit(new StringBuilder().append("SOBJECTS COUNT:").append(count)
					.append(" LOCATOR: ").append(locator).toString());
		}

		return holder;
	}

	/**
	 * Same flow as execute but calls queryAll, which also returns deleted and archived records.
	 */
	Response queryAll(Connection2 connection, RequestInfo info)
			throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();

		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		QueryOptions qo = new QueryOptions();

		qo.setBatchSize(settings.getInteger("WSFetchSize"));
		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("QUERYALL", new StringBuilder().append("SOQL: ")
					.append(((SoapRequest) info).soql).toString());
		}

		ResultHolder holder = new ResultHolder();

		try {
			guard.check();
			holder.queryResult = this.soapPort.queryAll(((SoapRequest) info).soql,
					this.sessionHeader, this.callOptions, qo,
					null);
		} catch (InvalidIdFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		  } catch (InvalidFieldFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		  } catch (MalformedQueryFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_MALFORMED_QUERY);
		  } catch (InvalidSObjectFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		  } catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (InvalidQueryLocatorFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_QUERY_LOCATOR);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
			}

		if (isLog) {
			String locator = holder.queryResult.getQueryLocator();
			List results = holder.queryResult.getRecords();
			int count = results == null ? 0 : results.size();
			logExit(new StringBuilder().append("SOBJECTS COUNT:").append(count)
					.append(" LOCATOR: ").append(locator).toString());
		}

		return holder;
	}

	/**
	 * Fetches the next page for the queryLocator kept in the SoapRequest; the batch size is sent
	 * again because each page request carries its own query options.
	 */
	Response queryMore(Connection2 connection, RequestInfo info)
			throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();

		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		QueryOptions qo = new QueryOptions();

		qo.setBatchSize(settings.getInteger("WSFetchSize"));
		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("QUERYMORE", new StringBuilder().append("LOCATOR: ")
					.append(((SoapRequest) info).queryLocator).toString());
		}

		ResultHolder holder = new ResultHolder();

		try {
			guard.check();
			holder.queryResult = this.soapPort.queryMore(
					((SoapRequest) info).queryLocator, this.sessionHeader,
					this.callOptions, qo, null);
		} catch (InvalidFieldFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		  } catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (InvalidQueryLocatorFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_QUERY_LOCATOR);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
		  } catch (MalformedQueryFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_MALFORMED_QUERY);
			}

		if (isLog) {
			String locator = holder.queryResult.getQueryLocator();
			List results = holder.queryResult.getRecords();
			int count = results == null ? 0 : results.size();
			logExit(new StringBuilder().append("SOBJECTS COUNT:").append(count)
					.append(" LOCATOR: ").append(locator).toString());
		}

		return holder;
	}

	/**
	 * Fetches the given IDs of objectName with the fields in fieldList in a single call.
	 */
	List<SObject> retrieve(ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard,
			String fieldList, String objectName, List<String> ids)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		QueryOptions qo = new QueryOptions();

		qo.setBatchSize(settings.getInteger("WSFetchSize"));
		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("RETRIEVE", new StringBuilder().append("OBJECT: ")
					.append(objectName).append(" FIELDS: ").append(fieldList)
					.append(" IDs length: ").append(ids.size())
					.toString());
		}

		List sobjects = null;
		try {
			guard.check();
			sobjects = this.soapPort.retrieve(fieldList, objectName, ids,
					this.sessionHeader, this.callOptions, qo, null,
					null, null);
			// A null reply is replaced so callers and the exit log can always call size().
			if (sobjects == null) {
				sobjects = emptyResults;
			}
		} catch (InvalidIdFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		  } catch (InvalidFieldFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		  } catch (MalformedQueryFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_MALFORMED_QUERY);
		  } catch (InvalidSObjectFault soapEx) {
			  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		  } catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
			}

		if (isLog) {
			logExit(new StringBuilder().append("SOBJECTS COUNT: ")
					.append(sobjects.size()).toString());
		}

		return sobjects;
	}

	/**
	 * Sends every lead conversion in one call; only UnexpectedErrorFault and WebServiceException
	 * are mapped here.
	 */
	List<LeadConvertResult> convertLead(
			ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard,
			List<LeadConvert> leadConverts) throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("CONVERTLEAD", new StringBuilder().append(
					"LeadConverts length: ").append(
					Integer.valueOf(leadConverts.size())).toString());
		}

		List retVal = null;
		try {
			guard.check();
			retVal = this.soapPort.convertLead(leadConverts, this.sessionHeader,
					this.callOptions, null, null, null, null, null,
					null, null, null, null);
		} catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
			}

		if (isLog) {
			logExit(new StringBuilder().append("CONVERTLEAD RESULT COUNT: ")
					.append(retVal.size()).toString());
		}

		return retVal;
	}

	/**
	 * Lists the object types visible to the session; the exit log reports how many came back.
	 */
	DescribeGlobalResult describeGlobal(ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		DescribeGlobalResult retVal = null;
		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("DESCRIBEGLOBAL", null);
		}

		try {
			guard.check();
			retVal = this.soapPort.describeGlobal(this.sessionHeader,
					this.callOptions, null, null);
		} catch (UnexpectedErrorFault soapEx) {
			  throw this.errors.unexpectedError(soapEx);
		  } catch (WebServiceException soapEx) {
			  throw this.errors.webServiceError(soapEx, false);
			}

		if (isLog) {
			logExit(new StringBuilder().append("OBJECTCOUNT: ")
					.append(retVal.getSobjects().size()).toString());
		}
		return retVal;
	}

	/**
	 * Describes all the named types in one call; the enter log shows the full count of names
	 * requested.
	 */
	List<DescribeSObjectResult> describeSObjects(
			ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard,
			List<String> objectTypes) throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		List retVal = null;
		this.soapRequestCount += 1;

		if (isLog) {
			StringBuilder logInfo = new StringBuilder();
			logInfo.append("OBJECTCOUNT: ");
			logInfo.append(objectTypes.size());

			// at most 20 names are logged
			int i = Math.min(20, objectTypes.size());
			logInfo.append(" Names: ");
			for (int j = 0; j < i; j++) {
				if (j != 0) {
					logInfo.append(", ");
				}
				logInfo.append(objectTypes.get(j));
			}
			// E.g. 25 types log the first 20 names followed by ", ..."; with 20 or fewer no
			// ellipsis is added.
			if (i < objectTypes.size()) {
				logInfo.append(", ...");
			}

			logEnter("DESCRIBESOBJECTS", logInfo.toString());
		}
		try
		{
			  guard.check();
			  retVal = this.soapPort.describeSObjects(objectTypes,
					  this.sessionHeader, this.callOptions, null,
					  null, null);
			  } catch (InvalidSObjectFault soapEx) {
					  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
					  } catch (UnexpectedErrorFault soapEx) {
							  throw this.errors.unexpectedError(soapEx);
							  } catch (WebServiceException soapEx) {
									  throw this.errors.webServiceError(soapEx, false);
									  }

		if (isLog) {
			logExit(new StringBuilder().append("Descriptions returned: ")
					.append(retVal.size()).toString());
		}

		return retVal;
	}

	/**
	 * Sends the SoapRequest's sobjects through the port's create call and stores the per-row
	 * results in holder.saveResult.
	 */
	@Override
	public Response executeUpdate(Connection2 connection, RequestInfo info)
			throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("CREATE", new StringBuilder().append("ROWCOUNT: ")
					.append(Integer.valueOf(((SoapRequest) info).sobjects.size()))
					.toString());
		}

		ResultHolder holder = new ResultHolder();
		try {
			guard.check();
			holder.saveResult = this.soapPort.create(((SoapRequest) info).sobjects,
					this.sessionHeader, this.callOptions, null, null,
					null, null, null, null, null, null, null,
					null, null, null, null);
		} catch (InvalidIdFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		} catch (InvalidFieldFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		} catch (InvalidSObjectFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		} catch (UnexpectedErrorFault soapEx) {
			throw this.errors.unexpectedError(soapEx);
		} catch (WebServiceException soapEx) {
			throw this.errors.webServiceError(soapEx, false);
		}
		if (isLog) {
			logExit(null);
		}
		return holder;
	}

	/**
	 * Creates or updates each sobject, matching rows on externalIdField; the results go to
	 * holder.upsertResult.
	 */
	Response upsert(Connection2 connection, RequestInfo info) throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("UPSERT", new StringBuilder().append("EXTERNAL ID: ")
					.append(((SoapRequest) info).externalIdField).append(
							" ROWCOUNT: ").append(((SoapRequest) info).sobjects.size())
					.toString());
		}

		ResultHolder holder = new ResultHolder();
		try {
			guard.check();	
			holder.upsertResult = this.soapPort.upsert(((SoapRequest) info).externalIdField,
					((SoapRequest) info).sobjects, this.sessionHeader,
					this.callOptions, null, null, null, null, null, null, null,
					null, null, null, null, null, null, null);

		} catch (InvalidIdFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		} catch (InvalidFieldFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		} catch (InvalidSObjectFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		} catch (UnexpectedErrorFault soapEx) {
			throw this.errors.unexpectedError(soapEx);
		} catch (WebServiceException soapEx) {
			throw this.errors.webServiceError(soapEx, false);
		}
		if (isLog) {
			logExit(null);
		}
		return holder;
	}

	/**
	 * Calls the port's update for the SoapRequest's sobjects; the results go to holder.saveResult,
	 * the same slot executeUpdate fills.
	 */
	@Override
	public Response executeBatch(Connection2 connection, RequestInfo info) throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();
		boolean isLog = getLogger().isLoggable(Level.FINE);
		applyTimeouts(this.clientPolicy, settings);

		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("UPDATE", new StringBuilder().append("ROWCOUNT: ")
					.append(Integer.valueOf(((SoapRequest) info).sobjects.size()))
					.toString());
		}

		ResultHolder holder = new ResultHolder();
		try {
			guard.check();
			holder.saveResult = this.soapPort.update(((SoapRequest) info).sobjects,
					this.sessionHeader, this.callOptions, null, null,
					null, null, null, null, null, null, null,
					null, null, null, null, null);
		} catch (InvalidIdFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_ID);
		} catch (InvalidFieldFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_FIELD);
		} catch (InvalidSObjectFault soapEx) {
			throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
		} catch (UnexpectedErrorFault soapEx) {
			throw this.errors.unexpectedError(soapEx);
		} catch (WebServiceException soapEx) {
			throw this.errors.webServiceError(soapEx, false);
		}
		if (isLog) {
			logExit(null);
		}
		return holder;
	}	
	
	/**
	 * Calls the port's delete with the SoapRequest's deleteIds; the results go to
	 * holder.deleteResult.
	 */
	@Override
	public Response executeAsync(Connection2 connection, RequestInfo info) throws ConversionException {
		ParsedSettings settings = connection.getSettings();
		com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard = connection.getIoContext();
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		this.soapRequestCount += 1;

		if (isLog) {
			logEnter("DELETE", new StringBuilder().append("ROWCOUNT: ")
					.append(Integer.valueOf(((SoapRequest) info).deleteIds.size()))
					.toString());
		}

		ResultHolder holder = new ResultHolder();
		try {
			guard.check();
			holder.deleteResult = this.soapPort.delete(((SoapRequest) info).deleteIds,
					this.sessionHeader, this.callOptions, null, null,
					null, null, null, null, null, null, null,
					null, null, null);
		} catch (UnexpectedErrorFault soapEx) {
			throw this.errors.unexpectedError(soapEx);
		} catch (WebServiceException soapEx) {
			throw this.errors.webServiceError(soapEx, false);
		}
		if (isLog) {
			logExit(null);
		}
		return holder;
	}
	
	/**
	 * Returns the server's current time; the exit log formats it through formatTimestamp.
	 */
	GetServerTimestampResult getServerTimestamp(ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		GetServerTimestampResult retVal = null;
		this.soapRequestCount += 1;

		if (isLog)
			logEnter("GETSERVERTIMESTAMP", null);
		try
		{
			guard.check();
			retVal = this.soapPort.getServerTimestamp(this.sessionHeader,
					this.callOptions, null);
			} catch (UnexpectedErrorFault soapEx) {
					  throw this.errors.unexpectedError(soapEx);
					  } catch (WebServiceException soapEx) {
							  throw this.errors.webServiceError(soapEx, false);
							  }

		if (isLog) {
			String timestamp = formatTimestamp(retVal.getTimestamp());
			logExit(new StringBuilder().append("TIMESTAMP: ").append(timestamp)
					.toString());
		}

		return retVal;
	}

	/**
	 * Lists the IDs of objectName records changed between start and end; only UnexpectedErrorFault
	 * and InvalidSObjectFault are mapped here.
	 */
	GetUpdatedResult getUpdated(
			String objectName, XMLGregorianCalendar start,
			XMLGregorianCalendar end, ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		GetUpdatedResult retVal = null;
		this.soapRequestCount += 1;

		if (isLog) {
			String startstr = formatTimestamp(start);
			String endstr = formatTimestamp(end);
			logEnter("GETUPDATED", new StringBuilder().append("OBJECT TYPE: ")
					.append(objectName).append(" START DATE: ").append(startstr)
					.append(" END DATE: ").append(endstr).toString());
		}
		try
		{
			guard.check();
			retVal = this.soapPort.getUpdated(objectName, start, end,
					this.sessionHeader, this.callOptions, null);
			} catch (UnexpectedErrorFault soapEx) {
				  throw this.errors.unexpectedError(soapEx);
				  } catch (InvalidSObjectFault soapEx) {
					  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
					}

		if (isLog) {
			String latestDate = formatTimestamp(retVal.getLatestDateCovered());
			logExit(new StringBuilder().append("ID COUNT: ").append(
					retVal.getIds().size()).append(" LATEST DATE COVERED: ")
					.append(latestDate).toString());
		}

		return retVal;
	}

	/**
	 * Same flow as getUpdated but for deleted records; the result also reports the earliest date
	 * still available.
	 */
	GetDeletedResult getDeleted(
			String objectName, XMLGregorianCalendar start,
			XMLGregorianCalendar end, ParsedSettings settings,
			com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);

		applyTimeouts(this.clientPolicy, settings);

		GetDeletedResult retVal = null;
		this.soapRequestCount += 1;

		if (isLog) {
			String startstr = formatTimestamp(start);
			String endstr = formatTimestamp(end);
			logEnter("GETDELETED", new StringBuilder().append(
					"OBJECT TYPE: ").append(objectName).append(
					" START DATE: ").append(startstr).append(
					" END DATE: ").append(endstr).toString());
		}
		try
		{
			guard.check();
			retVal = this.soapPort.getDeleted(objectName, start, end,
					this.sessionHeader, this.callOptions, null);
			} catch (UnexpectedErrorFault soapEx) {
				  throw this.errors.unexpectedError(soapEx);
				  } catch (InvalidSObjectFault soapEx) {
					  throw this.errors.exceptionError(soapEx, SForceErrorFactory.ERR_INVALID_SOAP_OBJECT);
					}

		if (isLog) {
			String latestDate = formatTimestamp(retVal.getLatestDateCovered());
			String earliestDate = formatTimestamp(retVal
					.getEarliestDateAvailable());
			logExit(new StringBuilder().append("DELETED ROW COUNT: ").append(

					retVal.getDeletedRecords().size()).append(
					" LATEST DATE COVERED: ").append(latestDate).append(
					" EARLIEST DATE AVAILABLE: ").append(earliestDate)
					.toString());
		}

		return retVal;
	}

	/**
	 * The IDs in ids are logged in full, with no truncation.
	 */
	List<EmptyRecycleBinResult> emptyRecycleBin(ArrayList<String> ids,
			ParsedSettings settings, com.ibm.fluidquery.sforcephoenix.api.io.IoContext guard)
			throws ConversionException {
		boolean isLog = getLogger().isLoggable(Level.FINE);
		applyTimeouts(this.clientPolicy, settings);

		List retVal = null;
		this.soapRequestCount += 1;

		if (isLog)
			logEnter("EMPTYRECYLEBIN", new StringBuilder().append("IDS: ")
					.append(ids).toString());
		
		// Only UnexpectedErrorFault is mapped to an error code in this call.
		try
		{
			guard.check();
			retVal = this.soapPort.emptyRecycleBin(ids, this.sessionHeader,
					this.callOptions, null);
			} catch (UnexpectedErrorFault soapEx) {
					  throw this.errors.unexpectedError(soapEx);
					}

		if (isLog) {
			logExit(new StringBuilder().append("EMPTIED ROW COUNT: ")
					.append(retVal.size()).toString());
		}

		return retVal;
	}

	/**
	 * Sends a GET to the URL the handle builds from endpointBase and hands the body to
	 * handle.parseResponse. Any status other than 200 becomes handle.toError with the body stream.
	 * isPlainGet selects a sid cookie; otherwise the session goes in an X-SFDC-Session header.
	 */
	void doHttpGet(AbstractSfHandle handle, ParsedSettings settings)
			throws ConversionException {
		HttpGet httpGet = null;

		String callUrl = handle.buildUrl(this.endpointBase);
		String logName = handle.getOperationName();

		if (getLogger().isLoggable(Level.FINE)) {
			if (getLogger().isLoggable(Level.FINER)) {
				logMemoryUsage();
			}
			getLogger().log(Level.FINE, "SfWebServiceSession.doHttpGet",
					new StringBuilder().append("REST ").append(logName).append(": ").append(callUrl).toString());
		}

		java.io.InputStream is = null;
		try {
			httpGet = new HttpGet(callUrl);
			if (handle.isPlainGet()) {
				httpGet.setHeader("Cookie", "sid=" + this.sessionId);
			} else {
				httpGet.setHeader("X-SFDC-Session", this.sessionId);
			}
			// Counted before execute, so a send that fails still adds to httpCallCount.
			this.httpCallCount += 1;
			CloseableHttpResponse httpResponse = this.httpClient.execute(httpGet);
			if (getLogger().isLoggable(Level.FINE)) {
				String statusInfo = new StringBuilder().append("REST ").append(
						logName).append(" RETURNED: ").append(
						httpResponse.getStatusLine().getStatusCode()).append(" ")
						.append(httpResponse.getStatusLine().getReasonPhrase())
						.toString();

				getLogger().log(Level.FINE,
						"SfWebServiceSession.doHttpGet", statusInfo);
			}

			is = httpResponse.getEntity().getContent();
			// At FINEST the whole body is read into memory in 8000-byte chunks to log it, then
			// wrapped in a ByteArrayInputStream so the parser or toError still sees every byte.
			if (getLogger().isLoggable(Level.FINEST)) {
				Header headerInfo = httpResponse.getFirstHeader(CONTENT_TYPE_HEADER);
				if (headerInfo != null) {
					getLogger().log(
							Level.FINEST,
							"SfWebServiceSession.doHttpGet", new StringBuilder().append("REPORT ").append(logName).append(
									" RESPONSE CONTENT TYPE: ").append(headerInfo.getValue())
									.toString());
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] tmpBuf = new byte[8000];
				int count = 0;
				while ((count = is.read(tmpBuf)) != -1) {
					baos.write(tmpBuf, 0, count);
				}
				byte[] respBuf = baos.toByteArray();

				// Decoded as UTF-8 only for the log; the parser gets the raw bytes.
				String response = new String(respBuf, "UTF-8");
				getLogger().clear().put("REPORT", logName).put("RESPONSE", response);
				getLogger().log(Level.FINEST,
						"SfWebServiceSession.doHttpGet");
				is = new ByteArrayInputStream(respBuf);
			} else {
				is = httpResponse.getEntity().getContent();
			}

			// The status is checked before parseResponse, so a failed call never reaches the
			// handle's parser.
			if (httpResponse.getStatusLine().getStatusCode() != 200) {
				throw handle.toError(httpResponse.getStatusLine()
						.getStatusCode(), is);
			}
			if(is != null) {
				handle.parseResponse(is);		
				is.close();
			}
		} catch (IOException ioEx) {
			// I/O failures, including those while reading the body, map through ioError; the
			// finally releases the connection on every path, including thrown errors.
			throw this.errors.ioError(ioEx);
		} finally {
			if (httpGet != null)
				httpGet.releaseConnection();
		}
	}

	/**
	 * Like doHttpGet, except that the handle adds the body through prepareRequest after the
	 * session header is set.
	 */
	void doHttpPost(AbstractRequestHandle handle, ParsedSettings settings)
			throws ConversionException {
		HttpPost httpPost = null;

		String callUrl = handle.buildUrl(this.endpointBase);
		String logName = handle.getOperationName();

		if (getLogger().isLoggable(Level.FINE)) {
			if (getLogger().isLoggable(Level.FINER)) {
				logMemoryUsage();
			}
			getLogger().clear();
			getLogger().log(Level.FINE, new StringBuilder().append("HTTP POST ").append(logName).append(": ").append(callUrl).toString());
		}

		java.io.InputStream is = null;
		try {
			httpPost = new HttpPost(callUrl);
			if (handle.isPlainGet()) {
				httpPost.setHeader("Cookie", "sid=" + this.sessionId);
			} else {
				httpPost.setHeader("X-SFDC-Session", this.sessionId);
			}
			handle.prepareRequest(httpPost);
			this.httpCallCount += 1;
			CloseableHttpResponse httpResponse = this.httpClient.execute(httpPost);
			if (getLogger().isLoggable(Level.FINE)) {
				String statusInfo = new StringBuilder().append("HTTP POST ").append(logName).append(
						" RETURNED: ").append(httpResponse.getStatusLine().getStatusCode())
						.append(" ").append(
								httpResponse.getStatusLine().getReasonPhrase())
						.toString();

				getLogger().log(Level.FINE, statusInfo);
			}

			is = httpResponse.getEntity().getContent();
			if (getLogger().isLoggable(Level.FINEST)) {
				Header headerInfo = httpResponse.getFirstHeader(CONTENT_TYPE_HEADER);
				if (headerInfo != null) {
					getLogger().log(
							Level.FINEST, new StringBuilder().append("REPORT ").append(logName).append(" RESPONSE CONTENT TYPE: ").append(headerInfo.getValue())
									.toString());
				}
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] tmpBuf = new byte[8000];
				int count = 0;
				while ((count = is.read(tmpBuf)) != -1) {
					baos.write(tmpBuf, 0, count);
				}
				byte[] respBuf = baos.toByteArray();

				String response = new String(respBuf, "UTF-8");
				getLogger().log(Level.FINEST,
						new StringBuilder().append("HTTP POST ").append(logName).append("  RESPONSE: \n").append(response).toString());
				is = new ByteArrayInputStream(respBuf);
			} else {
				is = httpResponse.getEntity().getContent();
			}
			int httpCode = httpResponse.getStatusLine().getStatusCode();
			// Any status from 200 to 202 counts as success, e.g. 201 is parsed while 204 becomes
			// an error.
			if (httpCode < 200 || httpCode > 202) {

				throw handle.toError(httpResponse.getStatusLine()
						.getStatusCode(), is);
			}
			if(is != null) {
				handle.parseResponse(is);		
				is.close();
			}
		} catch (IOException ioEx) {
			throw this.errors.ioError(ioEx);
		} finally {
			if (httpPost != null)
				httpPost.releaseConnection();
		}
	}

	/**
	 * True only when both http.proxyHost and http.proxyPort are non-empty; a missing property
	 * reads as empty, and a PrivilegedActionException gives false.
	 */
	boolean isProxyConfigured() {
		boolean isSetting = false;
		try {
			isSetting = ((Boolean) AccessController
					.doPrivileged(new PrivilegedExceptionAction() {
						public Boolean isProxySet() throws IOException {
							boolean isSetting = System.getProperty(
									"http.proxyHost", "").length() > 0
									&& System.getProperty("http.proxyPort",
											"").length() > 0;

							return Boolean.valueOf(isSetting);
						}

						@Override
						public Object run() throws Exception {
							return isProxySet();
						}
					})).booleanValue();
		} catch (PrivilegedActionException e) {
			isSetting = false;
		}
		return isSetting;
	}

	/**
	 * Converts WSTimeout seconds to milliseconds for both the receive and connection timeouts,
	 * e.g. 60 gives 60000. It changes the clientPolicy field, so onAttach must have run first.
	 */
	private void applyTimeouts(HTTPClientPolicy httpClientPolicy,
			ParsedSettings settings) {
		long loginTimeOut = settings.getInteger("WSTimeout").intValue() * 1000L;

		this.clientPolicy.setReceiveTimeout(loginTimeOut);
		this.clientPolicy.setConnectionTimeout(loginTimeOut);

		// Chunking is only ever switched on here, so once set it stays on for this policy even if
		// the setting later reads false.
		if (settings.getBoolean("EnableHTTPChunking")) {
			this.clientPolicy.setAllowChunking(true);
		}
	}

	/**
	 * Sends a bulk request through sessionContext.executeRequest; the handle's type picks the HTTP
	 * method, the response format and the operation type.
	 */
	void doRequest(AbstractSfHandle handle) throws ConversionException {
		HttpRequestBase httpRequest = null;

		String callUrl = handle.buildUrl(getEndpointBase());
		String logName = handle.getOperationName();

		if (getLogger().isLoggable(Level.FINE)) {
			getLogger().clear();
			getLogger().log(Level.FINE,
					new StringBuilder().append(logName).append(": ").append(callUrl).toString());
		}

		try {
			OperationType oprtn;
			// Checked first, so any BulkJobRequest takes this branch even if it is also an
			// AbstractRequestHandle.
			if (handle instanceof BulkJobRequest) {
				BulkJobRequest bjRequest = (BulkJobRequest) handle;
				BulkV2Job bulkJob = (BulkV2Job)bjRequest.getJob();
				// PATCH once the upload is complete, POST otherwise
				if(bulkJob.uploadComplete) {
					httpRequest = new HttpPatch(callUrl);
				} else {
					httpRequest = new HttpPost(callUrl);
				}
				// The format is stored on the handle before executeRequest receives it, so the
				// reply is read as JSON.
				handle.responseFormat = ResponseFormat.JSON;
				httpRequest.setHeader(CONTENT_TYPE_HEADER, ResponseFormat.JSON.getMimeType());
				bjRequest.prepareRequest(httpRequest);
				oprtn = OperationType.INSERT;
			} else if (handle instanceof AbstractRequestHandle) {
				AbstractRequestHandle httpHandle = (AbstractRequestHandle) handle;
				httpRequest = new HttpPut(callUrl);
				httpHandle.prepareRequest(httpRequest);
				handle.responseFormat = ResponseFormat.CSV;
				httpRequest.setHeader(CONTENT_TYPE_HEADER, ResponseFormat.CSV.getMimeType());
				oprtn = OperationType.GOODBYE;
			} else {
				// Any remaining handle must be a BulkJobResult or the cast throws; INFO results
				// come back as JSON and all other result types as streamed CSV.
				httpRequest = new HttpGet(callUrl);
				oprtn = OperationType.INSERT;
				BulkJobResult bjResult = (BulkJobResult)handle;
				if(!bjResult.getResultType().equals(BulkJobResult.ResultType.INFO)) {
					handle.responseFormat = ResponseFormat.STREAM_CSV;
				} else {
					handle.responseFormat = ResponseFormat.JSON;
				}
			}
			// Bulk requests carry the session ID as a Bearer token rather than in the SOAP session
			// header.
			httpRequest.setHeader("Authorization", "Bearer " + sessionId);
			com.ibm.fluidquery.sforcephoenix.api.core.HttpResult
				coreResult = sessionContext.executeRequest(httpRequest, 
					oprtn, null, handle.responseFormat, "");
			// Only non-PUT responses reach parseResponse; for PUT the result of executeRequest is
			// dropped.
			if(!(httpRequest instanceof HttpPut)) {
				handle.parseResponse(coreResult.getStream());
			}
		} finally {
			// Releasing in finally frees the connection whether the send or the parser throws.
			if (httpRequest != null)
				httpRequest.releaseConnection();
		}
	}
}
