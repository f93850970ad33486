package com.ibm.fluidquery.postgresql.jdbc.postcore.wire;

import com.ibm.fluidquery.postgresql.jdbc.base.BaseConnection;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;
import com.ibm.fluidquery.postgresql.jdbc.postcore.AbstractPostgresConnection;
import com.ibm.fluidquery.postgresql.util.Decoder;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.sql.SQLException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One socket to the server (serverName, portNumber) with its input stream, message sender and the
 * session state the response handlers share.
 */
public class PgSession {
	public Socket socket;
	public ByteStream mainInput;
	public MessageSender messageSender;
	/** The handler whose responses are next on mainInput, or null. */
	public ResponseHandler inputOwner;
	public Decoder charDecoder;
	public BaseExceptions errorFactory;
	public BaseConnection baseConnection;
	/** TransactionErrorBehavior: 0 None, 1 RollbackTransaction, 2 RollbackSavepoint. */
	public int transactionErrorMode = 1;
	public int batchErrorMode;
	public boolean beginPending;
	public boolean deferredBegin;
	public boolean suppressResponses;
	public int flushInterval = 100;
	public int maxBytesPerChar = 1;
	private final AbstractPostgresConnection owner;

	public PgSession(AbstractPostgresConnection owner) throws SQLException {
		this.owner = owner;
		this.errorFactory = owner.exceptions;
		this.baseConnection = owner.jdbcConnection;
		String host = owner.connectionProperties.getString("serverName");
		String port = owner.connectionProperties.getString("portNumber");
		int portNumber = (port == null || port.isEmpty()) ? owner.getDefaultPort() : Integer.parseInt(port.trim());
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host == null || host.isEmpty() ? "localhost" : host, portNumber),
					java.sql.DriverManager.getLoginTimeout() * 1000);
			socket.setTcpNoDelay(true);
			attachStreams();
		} catch (IOException | RuntimeException e) {
			throw errorFactory.createWithState(6001,
					new String[] { "Connection to " + host + ":" + portNumber + " failed: " + e.getMessage() }, "08001", 0);
		}
	}

	private void attachStreams() throws IOException {
		mainInput = new ByteStream(this, socket.getInputStream(), 16384);
		messageSender = new MessageSender(this, new BufferedOutputStream(socket.getOutputStream(), 16384));
	}

	public void setDecoder(Decoder decoder) {
		charDecoder = decoder;
		maxBytesPerChar = Math.max(1, decoder.maxBytesPerChar());
	}

	public Decoder getDecoder() {
		return charDecoder;
	}

	public Decoder getEncoding() {
		return charDecoder;
	}

	/**
	 * Wraps the socket in TLS after the server accepted the SSL request. The server certificate is
	 * checked against the trust store unless validateServerCertificate is false.
	 */
	public void enableSsl() throws SQLException {
		try {
			String validate = owner.connectionProperties.getString("validateServerCertificate");
			SSLSocketFactory factory;
			if ("false".equalsIgnoreCase(validate)) {
				SSLContext ctx = SSLContext.getInstance("TLS");
				ctx.init(null, new TrustManager[] { new X509TrustManager() {
					public void checkClientTrusted(X509Certificate[] c, String a) {
					}

					public void checkServerTrusted(X509Certificate[] c, String a) {
					}

					public X509Certificate[] getAcceptedIssuers() {
						return new X509Certificate[0];
					}
				} }, null);
				factory = ctx.getSocketFactory();
			} else {
				factory = (SSLSocketFactory) SSLSocketFactory.getDefault();
			}
			String host = owner.connectionProperties.getString("hostNameInCertificate");
			if (host == null || host.isEmpty())
				host = socket.getInetAddress().getHostName();
			SSLSocket ssl = (SSLSocket) factory.createSocket(socket, host, socket.getPort(), true);
			if (!"false".equalsIgnoreCase(validate)) {
				SSLParameters params = ssl.getSSLParameters();
				params.setEndpointIdentificationAlgorithm("HTTPS");
				ssl.setSSLParameters(params);
			}
			ssl.startHandshake();
			socket = ssl;
			attachStreams();
		} catch (Exception e) {
			throw errorFactory.createWithState(7007, new String[] { e.getMessage() }, "08001", 0);
		}
	}

	public void setTransactionErrorBehavior(String behavior) {
		if ("None".equalsIgnoreCase(behavior))
			transactionErrorMode = 0;
		else if ("RollbackSavepoint".equalsIgnoreCase(behavior))
			transactionErrorMode = 2;
		else
			transactionErrorMode = 1;
	}

	/** Batch results are read on the calling thread. */
	public boolean isAsyncRead() {
		return false;
	}

	/** Sends the BEGIN that startTransaction deferred, before the next statement. */
	void runDeferredBegin() throws SQLException {
		beginPending = true;
		owner.executeDeferredBegin();
	}

	public void close() {
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			// closing anyway
		}
	}
}
