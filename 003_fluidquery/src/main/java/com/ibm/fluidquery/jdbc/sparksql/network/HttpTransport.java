/*
 * Sends each serialized request as one HTTP POST to a single URI built from the server, port, path
 * and SSL settings, and exposes the response body as a stream for the reader. The constructor
 * fixes the authentication mode once: either a Basic header built from user and password, or a
 * Negotiate header carrying a Kerberos token that is used once and then fetched again for each
 * later request. Writers reach the server through writeBytes or execute, which both lead to
 * sendRequest. sendRequest closes the previous response stream, checks the cookie store to see
 * whether an auth cookie can replace the Authorization header, retries once on no response or on a
 * refused cookie, and turns failures into SQL exceptions. Because the post, its headers and
 * responseStream are shared across calls, sendRequest is synchronized, and each call invalidates
 * the stream from the call before.
 */
package com.ibm.fluidquery.jdbc.sparksql.network;

import org.apache.commons.codec.binary.Base64;
import org.apache.http.HttpEntity;
import org.apache.http.NoHttpResponseException;
import org.apache.http.ProtocolException;
import org.apache.http.StatusLine;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.KerberosCredentials;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import com.ibm.fluidquery.jdbc.sparksql.PacketReader;
import com.ibm.fluidquery.jdbc.sparksql.PacketWriter;
import com.ibm.fluidquery.jdbc.sparksql.SparkSQLImplConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnectionProperties;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.base.WarningQueue;
import com.ibm.fluidquery.postgresql.util.CharsetException;
import com.ibm.fluidquery.postgresql.util.KerberosSupport;
import com.ibm.fluidquery.postgresql.util.KerberosTicket;
import com.ibm.fluidquery.postgresql.util.SslSupport;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;
import java.sql.SQLException;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

import org.ietf.jgss.GSSCredential;

/**
 * Handles HTTP transport specifics, setting up the http client and sending
 * thrift serialized messages over the wire.
 */
public class HttpTransport extends TransportBase {
	private static final String thriftContentType = "application/x-thrift";
	private static final String xsrfHeaderName = "X-XSRF-HEADER";
	/**
	 * SQLState reported for authentication failures, both for a Kerberos token failure in the
	 * constructor and for a 401 from the server.
	 */
	private static final String sqlStateAuthFailed = "28000";

	/**
	 * Used in place of a missing or empty user, and of a missing or empty password, when the Basic
	 * header is built.
	 */
	private static final char[] anonymousPassword = { 'a', 'n', 'o', 'n', 'y',
			'm', 'o', 'u', 's' };
	private static final String userAgent = "Progress SparkSQL Driver";
	public static final String HTTPS_PROTOCOLS_PROPERTY = "https.protocols";
	/**
	 * Upper bound on the request loop in sendRequest; a retry after no response does not count
	 * against it because that path decrements the attempt counter.
	 */
	private static final int maxAttempts = 2;
	private final CloseableHttpClient httpClient;
	/**
	 * Created only when auth cookie names are configured; updateAuthState reads it only in that
	 * case, so it stays null otherwise.
	 */
	private CookieStore cookieStore;
	private final String[] authCookieNames;
	private final Base64 base64;
	private final boolean useSsl;
	private final boolean kerberosAuth;
	private String kerberosPrincipal = null;
	private final String loginConfigName;
	private final String basicAuthValue;
	/**
	 * Fetched in the constructor so a ticket failure shows up at connect time; authorizationValue
	 * hands it out once and then nulls it.
	 */
	private String kerberosToken;
	/**
	 * Starts true so the first request carries an Authorization header. It is cleared when a
	 * matching auth cookie is found, and set again after a 401 on a first attempt that was sent
	 * with the cookie only.
	 */
	boolean needsAuth = true;
	/**
	 * One request object is reused for every call, and its headers, entity and config change per
	 * request, which is why sendRequest is synchronized.
	 */
	final HttpPost post;
	final HttpClientContext clientContext;
	private RequestConfig.Builder requestConfigBuilder;
	private final HttpStreamReader responseBuffer;
	private final RequestBodyStream bodyStream;
	/**
	 * Body of the latest response; the next sendRequest closes and replaces it, so readers must
	 * finish with it before another request goes out.
	 */
	InputStream responseStream;
	/**
	 * True only while the client context carries a Negotiate scheme registry; RequestBodyStream
	 * then buffers bodies in memory instead of piping them.
	 */
	boolean negotiateEnabled;
	private KerberosTicket kerberosTicket = null;

	/**
	 * Order matters: useSsl and the auth fields must be set before createHttpClient and createPost
	 * read them, and authCookieNames must be set before createHttpClient decides whether to create
	 * a cookie store. URI, security and I/O failures are all reported with SQLState 08001.
	 */
	public HttpTransport(BaseConnectionProperties properties,
			WarningQueue context, BaseExceptions exceptions,
			SparkSQLImplConnection connection) throws SQLException {
		super(properties, context, exceptions, connection);
		try {
			base64 = new Base64(0);
			// Only the value SSL, in any letter case, turns on HTTPS; null or any other value
			// leaves plain HTTP.
			useSsl = (encryptionMethod != null && 
				encryptionMethod.equalsIgnoreCase("SSL"));
			kerberosAuth = "kerberos".equalsIgnoreCase(properties
					.getProperty(SparkSQLImplConnection.AUTH_METHOD_KEY));
			if (kerberosAuth) {
				kerberosPrincipal = connection.servicePrincipalName;
				loginConfigName = properties.getProperty("loginConfigName",
						"JDBC_DRIVER_01");
				try {
					// Fetched eagerly so that an unusable Kerberos login fails the connection with
					// the auth-failed state rather than on the first query.
					kerberosToken = kerberosTokenValue();
				} catch (CharsetException ex) {
					throw exceptions.wrapException(ex, sqlStateAuthFailed);
				}
				basicAuthValue = null;
			} else {
				basicAuthValue = basicAuthHeaderValue(properties);
				loginConfigName = null;
				kerberosToken = null;
			}
			authCookieNames = parseCookieNames(properties);
			clientContext = createClientContext(properties);
			httpClient = createHttpClient(properties);
			post = createPost(properties);
			responseBuffer = new HttpStreamReader(this, 16 * 1024);
			bodyStream = new RequestBodyStream(this, 16 * 1024);
		} catch (URISyntaxException e) {
			throw exceptions.wrapException(e, "08001");
		} catch (GeneralSecurityException e) {
			throw exceptions.wrapException(e, "08001");
		} catch (IOException e) {
			throw exceptions.wrapException(e, "08001");
		}
	}

	/**
	 * With the constant below set to false, this returns an empty context and sets
	 * negotiateEnabled to false, so authentication is left to the explicit header set in
	 * addAuthHeader.
	 */
	private HttpClientContext createClientContext(BaseConnectionProperties properties)
			throws SQLException {
		HttpClientContext context = HttpClientContext.create();
		// Negotiate through the client's auth scheme registry stays switched
		// off; the Authorization header is set explicitly instead.
		final boolean useNegotiateScheme = false;
		if (useNegotiateScheme) {
			AuthScope authScope = new AuthScope(serverName, portNumber);
			Credentials credentials = createKerberosCredentials(properties);
			RegistryBuilder registryBuilder = RegistryBuilder.create();
			registryBuilder.register("Negotiate", new KerberosSpnegoSchemeFactory(kerberosPrincipal));
			context.setAuthSchemeRegistry(registryBuilder.build());
			CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
			credentialsProvider.setCredentials(authScope, credentials);
			context.setCredentialsProvider(credentialsProvider);
			negotiateEnabled = true;
		} else {
			negotiateEnabled = false;
		}
		return context;
	}

	/**
	 * Keeps the acquired ticket in kerberosTicket so that close can clean it up; any failure is
	 * rethrown as an SQLException.
	 */
	private Credentials createKerberosCredentials(
			BaseConnectionProperties properties) throws SQLException {
		try {
			kerberosTicket =KerberosSupport.acquireTicket(kerberosPrincipal,
					loginConfigName);
			GSSCredential credential = kerberosTicket.getCredential();
			return new KerberosCredentials(credential);
		} catch (Exception e) {
			throw exceptions.toSQLException(e);
		}
	}

	/**
	 * Returns null when cookie auth is not requested or the cookie name is blank, and null
	 * disables both the cookie store and the cookie checks. The name hive.server2.auth expands to
	 * three accepted cookie names; any other name is trimmed and used on its own.
	 */
	private String[] parseCookieNames(BaseConnectionProperties properties) {
		String[] names = null;
		if (properties.hasProperty(SparkSQLImplConnection.COOKIE_AUTH_KEY)) {
			String cookieName = properties
					.get(SparkSQLImplConnection.COOKIE_NAME_KEY);
			if (cookieName == null || cookieName.trim().length() == 0) {
				// no cookie name given: no cookies are looked for
			} else {
				if ("hive.server2.auth".equals(cookieName)) {
					// the default set of cookies we want to look for.
					// we'll assume any of these being present is sufficient
					// proof of access authorization
					names = new String[3];
					names[0] = "hive.server2.auth";
					names[1] = "JSESSIONID";
					names[2] = "hadoop.auth";
				} else {
					names = new String[1];
					names[0] = cookieName.trim();
				}
			}
		}
		return names;
	}

	private HttpPost createPost(BaseConnectionProperties properties) throws URISyntaxException {
		URI uri = buildUri(properties);
		HttpPost post = new HttpPost(uri);
		addDefaultHeaders(post, properties);
		return post;
	}

	private URI buildUri(BaseConnectionProperties properties) throws URISyntaxException {
		URIBuilder builder = new URIBuilder();
		if (useSsl) {
			builder.setScheme("https");
		} else {
			builder.setScheme("http");
		}
		String path = properties.getProperty(SparkSQLImplConnection.HTTP_PATH_KEY);
		if (path != null && !path.startsWith("/")) {
			path = '/' + path;
		}
		builder.setHost(serverName);
		builder.setPort(portNumber);
		builder.setPath(path);
		return builder.build();
	}

	private void addDefaultHeaders(HttpPost post, BaseConnectionProperties properties) {
		post.addHeader("Content-Type", thriftContentType);
		post.addHeader("Accept", thriftContentType);
		post.addHeader(xsrfHeaderName, "true");
	}

	/**
	 * The Basic value never changes, so an existing header is kept. Kerberos needs a fresh token
	 * for each request, so its old header is replaced.
	 */
	private void addAuthHeader() throws CharsetException {
		if (post.containsHeader("Authorization")) {
			// a header was already added, replace only if kerberos
			if (kerberosAuth) {
				// kerberos token is one-time-use until negotiated, replace
				// before re-use
				post.removeHeaders("Authorization");
				post.addHeader("Authorization", authorizationValue());
			}
		} else {
			// add initial header
			post.addHeader("Authorization", authorizationValue());
		}
	}

	private void removeAuthHeader() {
		post.removeHeaders("Authorization");
	}

	/**
	 * Each call gets a new ticket and an initial token (no input token is passed), and cleans up
	 * the ticket even if token creation fails. The token is returned Base64-encoded with no line
	 * breaks, because the codec was built with a line length of 0.
	 */
	String kerberosTokenValue() throws CharsetException {
		KerberosTicket ticket = KerberosSupport.acquireTicket(kerberosPrincipal,
				loginConfigName);
		byte[] token;
		try {
			token = ticket.getToken(null);
		} finally {
			ticket.cleanup();
		}
		return new String(base64.encode(token));
	}

	/**
	 * For Kerberos, the constructor's token is used once and later calls fetch a new one, giving
	 * "Negotiate " followed by the Base64 token. Otherwise the fixed Basic value from the
	 * constructor is returned.
	 */
	String authorizationValue() throws CharsetException {
		if (kerberosAuth) {
			String value;
			if (kerberosToken != null) {
				value = kerberosToken;
				kerberosToken = null;
			} else {
				value = kerberosTokenValue();
			}
			return "Negotiate " + value;
		} else {
			return basicAuthValue;
		}
	}

	/**
	 * Example: user u and password p give "Basic " followed by the Base64 of "u:p". An empty user
	 * or password is replaced by the fallback characters, and getBytes uses the platform default
	 * charset.
	 */
	private String basicAuthHeaderValue(BaseConnectionProperties properties) {
		StringBuilder builder = new StringBuilder();
		char[] userChars = properties.getUser();
		if (userChars == null || userChars.length == 0) {
			userChars = anonymousPassword;
		}
		builder.append(userChars);
		builder.append(':');
		char[] passwordChars = properties.getPassword();
		if (passwordChars == null || passwordChars.length == 0) {
			passwordChars = anonymousPassword;
		}
		builder.append(passwordChars);
		return "Basic "
				+ new String(base64.encode(builder.toString().getBytes()));
	}

	/**
	 * The cookie store is attached only when auth cookie names are set, so server cookies are kept
	 * across requests only in that case.
	 */
	private CloseableHttpClient createHttpClient(BaseConnectionProperties properties)
			throws GeneralSecurityException, FileNotFoundException, IOException {
		HttpClientBuilder builder = HttpClients.custom();
		if (authCookieNames != null) {
			cookieStore = new BasicCookieStore();
		} else {
			cookieStore = null;
		}
		builder.setDefaultCookieStore(cookieStore);
		builder.setUserAgent(userAgent);
		if (useSsl) {
			configureSsl(builder, properties);
		}
		return builder.build();
	}

	/**
	 * Certificate validation stays on unless VALIDATESERVERCERTIFICATE is false. Protocols come
	 * from CRYPTOPROTOCOLVERSION, or else from the https.protocols system property, as a
	 * comma-separated list. A null protocol list, like the null cipher list, leaves the socket
	 * factory on its defaults.
	 */
	private void configureSsl(HttpClientBuilder builder, BaseConnectionProperties properties)
			throws GeneralSecurityException, IOException {
		boolean validateServerCertificate = true;
		String prop = properties.getProperty("VALIDATESERVERCERTIFICATE");
		if (prop != null && prop.equalsIgnoreCase("false")) {
			validateServerCertificate = false;
		}
		SSLContext sslContext = SslSupport.createSslContext(
				validateServerCertificate, properties);

		String[] supportedProtocols = null;
		String protocolsAsString = properties.getProperty("CRYPTOPROTOCOLVERSION");
		if (protocolsAsString == null || protocolsAsString.length() == 0) {
			protocolsAsString = System.getProperty(HTTPS_PROTOCOLS_PROPERTY);
		}
		if (protocolsAsString != null && protocolsAsString.length() > 0) {
			supportedProtocols = protocolsAsString.split(",");
		}
		String[] ciphers = null;

		HostnameVerifier hostnameVerifier = null;
		// If desired, perform hostname verification
		if (validateServerCertificate) {
			hostnameVerifier = new HostnameVerifier() {
				@Override
				public boolean verify(String hostname, SSLSession session) {
					try {
						// verify cannot throw checked exceptions, so verification failures are
						// rethrown unchecked with the original exception as the cause.
						SslSupport.verifyHostname(session, hostname, properties);
					} catch (CharsetException e) {
						throw new RuntimeException(e.getMessage(), e);
					} catch (SSLPeerUnverifiedException e) {
						throw new RuntimeException(e.getMessage(), e);
					}
					return true;
				}
			};
		} else {
			// With validation off, any hostname is accepted.
			hostnameVerifier = NoopHostnameVerifier.INSTANCE;
		}

		builder.setSSLSocketFactory(new SSLConnectionSocketFactory(sslContext,
				supportedProtocols, ciphers, hostnameVerifier));
	}

	/**
	 * No raw socket exists here; the HTTP client owns the connections.
	 */
	@Override
	public Socket getSocket() {
		return null;
	}

	@Override
	public void setSocketTimeout(int socketTimeout) throws IOException {
		if (requestConfigBuilder == null) {
			requestConfigBuilder = RequestConfig.custom();
		}
		requestConfigBuilder.setSocketTimeout(socketTimeout).setConnectTimeout(socketTimeout);
		post.setConfig(requestConfigBuilder.build());
	}

	@Override
	public int getSocketTimeout() throws IOException {
		return post.getConfig().getSocketTimeout();
	}

	@Override
	public PacketReader getReader() {
		return responseBuffer;
	}

	@Override
	public PacketWriter getWriter() {
		return bodyStream;
	}

	/**
	 * Sends the given slice as the whole body of one request; RequestBodyStream uses this when a
	 * body fits in one flushed write.
	 */
	void writeBytes(byte[] buffer, int offset, int size) throws SQLException {
		execute(new ByteArrayEntity(buffer, offset, size));
	}

	/**
	 * Turns server HTTP errors into driver errors using their code, parameters and SQLState, and
	 * turns everything else into an SQLException through toSQLException.
	 */
	synchronized void execute(HttpEntity entity) throws SQLException {
		try {
			// Pipe thread calls directly to send request
			sendRequest(entity);
		} catch (ServerErrorException sse) {
			throw exceptions.createException(sse.errorCode, sse.params,
					sse.sqlState);
		} catch (Exception e) {
			throw exceptions.toSQLException(e);
		}
	}

	/**
	 * The previous response stream is closed before the post is reused, and the cookie check runs
	 * before the loop. A NoHttpResponseException is retried once; a second one fails with 1018. A
	 * 401 on a first attempt sent with no header sets needsAuth and loops again with the header.
	 * Example: a cookie is present and the server answers 401 and then 200, so attempt 1 goes out
	 * without a header and attempt 2 adds it and succeeds.
	 */
	synchronized void sendRequest(HttpEntity content) throws Exception {
		CloseableHttpResponse response = null;
		closeResponseStream();
		updateAuthState();
		post.setEntity(content);
		boolean noResponse = false;
		for (int attempt = 1; attempt <= maxAttempts; attempt++) {
			boolean firstAttempt = (attempt == 1);
			if (needsAuth) {
				addAuthHeader();
			}
			try {
				response = httpClient.execute(post, clientContext);
			} catch (NoHttpResponseException e) {
				// firstAttempt should only be allowed to fail once due to no
				// response.
				if (noResponse) {
					throw new CharsetException(1018, e.getMessage(), true);
				}
				// As a workaround, retry processing of the request once only.
				noResponse = true;
				// Undoes the loop's increment, so the retry keeps the same attempt number and
				// firstAttempt stays true.
				attempt--;
				continue;
			} catch (SocketTimeoutException ste) {
				throw new CharsetException(1029);
			} catch (HttpHostConnectException hhce) {
				// The first attempt to find the server failed.
				throw new CharsetException(1020, new String[] { serverName,
						Integer.toString(portNumber), hhce.getMessage() });
			} catch (UnknownHostException e) {
				// The first attempt to find the server failed.
				throw new CharsetException(1021, serverName, true);
			} catch (Exception e) {
				// Now check for the special cases
				Throwable th = e.getCause();
				// A CharsetException carried as the direct cause, such as one wrapped by the
				// hostname verifier, is rethrown unchanged.
				if (th instanceof CharsetException) {
					throw (CharsetException) th;
				} else if (th instanceof ProtocolException) {
					// Just send the protocol exception back to the client.
					throw new SQLException(th.getMessage(), "HY000", 7011);
				} else {
					throw new CharsetException(1018, e.getMessage(), true);
				}
			}

			// response is set here, because every catch above either throws or continues.
			int statusCode = response.getStatusLine().getStatusCode();

			if (!needsAuth && statusCode == 401 && firstAttempt) {
				// The auth cookie was refused: resend once with the
				// Authorization header.
				needsAuth = true;
				response.close();
				continue;
			}

			// This also catches a 401 on the second attempt, or a 401 when a header was already
			// sent; toServerError closes the response.
			if (statusCode > 299) {
				throw toServerError(response);
			}
			break;
		}
		try {
			// The caller reads the body through responseStream. If the entity cannot be opened,
			// the response is closed and error 1032 is raised.
			responseStream = response.getEntity().getContent();
		} catch (Exception e) {
			responseStream = null;
			try {
				response.close();
			} catch (IOException ex) {
			}
			throw new CharsetException(1032, e.getMessage(), true);
		}
	}

	/**
	 * Runs only while a header is still needed and cookie auth is configured. A cookie counts if
	 * its name is in authCookieNames and it is either not secure-only or the connection uses SSL.
	 * A match removes the header, clears needsAuth and turns off negotiation. The break leaves
	 * only the inner loop, and later names lead to the same outcome.
	 */
	private void updateAuthState() {
		if (needsAuth && authCookieNames != null) {
			List<Cookie> cookies = cookieStore.getCookies();
			if (cookies.size() > 0) {
				for (String cookieName : authCookieNames) {
					for (Cookie cookie : cookies) {
						if (!cookie.isSecure() || useSsl) {
							if (matchesCookie(cookie, cookieName)) {
								// An auth cookie is present: rely on it
								// instead of the Authorization header.
								removeAuthHeader();
								needsAuth = false;
								if (negotiateEnabled) {
									negotiateEnabled = false;
								}
								break;
							}
						}
					}
				}
			}
		}
	}

	private boolean matchesCookie(Cookie cookie, String cookieName) {
		return (cookieName != null && cookieName.equals(cookie.getName()));
	}

	/**
	 * Carries a driver error code, message parameters and SQLState from an HTTP error status up to
	 * execute, or to the pipe thread's awaitCompletion, where it becomes an SQLException.
	 */
	class ServerErrorException extends Exception {
		private static final long serialVersionUID = 1L;
		final int errorCode;
		final String[] params;
		final String sqlState;

		ServerErrorException(int errorCode, String[] params, String sqlState) {
			this.errorCode = errorCode;
			this.params = params;
			this.sqlState = sqlState;
		}
	}

	/**
	 * 401 and 404 both use code 7013, with the status line and the name of the setting most likely
	 * to be wrong, either authenticationMethod or httpPath. Any other status uses 7014. Example: a
	 * 404 gives state 08001 with the status line and httpPath as parameters. The response is
	 * closed in every case, and close failures are ignored.
	 */
	private ServerErrorException toServerError(CloseableHttpResponse response) {
		ServerErrorException sse = null;
		StatusLine statusLine = response.getStatusLine();
		switch (statusLine.getStatusCode()) {
		case 401:
			sse = new ServerErrorException(7013, new String[] {
					statusLine.toString(), "authenticationMethod" },
					sqlStateAuthFailed);
			break;
		case 404:
			sse = new ServerErrorException(7013, new String[] {
					statusLine.toString(), "httpPath" }, "08001");
			break;
		default:
			sse = new ServerErrorException(7014,
					new String[] { statusLine.toString() }, "08001");
		}
		try {
			response.close();
		} catch (Throwable t) {
		}
		return sse;
	}

	@Override
	public void close() {
		super.close();
		closeResponseStream();
		bodyStream.close();
		try {
			httpClient.close();
		} catch (IOException e) {
		}
		if (kerberosTicket != null) {
			try {
				kerberosTicket.cleanup();
			} catch (CharsetException e) {
				// ignore
			} finally {
				kerberosTicket = null;
			}
		}
	}

	/**
	 * The field is nulled after closing, so repeated calls do nothing.
	 */
	private void closeResponseStream() {
		if (responseStream != null) {
			try {
				responseStream.close();
			} catch (IOException e) {
				// ignore
			}
			responseStream = null;
		}
	}
}
