/*
 * Opens the driver's TCP sockets and can layer TLS over them. createSocket connects within the
 * login timeout and disables Nagle's algorithm. createSslSocket reuses that socket, wraps it with
 * a context from SslSupport, optionally restricts the protocols, completes the handshake and then
 * checks the host name. Failures of the connect, of parsing the timeout, of TLS set-up and of the
 * handshake are reported as a CharsetException with code 1001 after the plain socket is closed.
 */
package com.ibm.fluidquery.postgresql.util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Properties;

import javax.net.ssl.SSLSocket;

/**
 * Opens the SparkSQL driver's sockets from its connection properties: loginTimeout (seconds) bounds
 * the connect; over TLS encryption follows SslSupport, CryptoProtocolVersion names the protocols and
 * the host name is checked unless validateServerCertificate is false.
 */
public class SocketFactoryUtil {
	private SocketFactoryUtil() {
	}

	public static Socket createSocket(String host, int port, Properties props) throws CharsetException {
		Socket socket = new Socket();
		try {
			String timeout = props.getProperty("loginTimeout");
			// An absent or empty loginTimeout gives 0, which Socket.connect takes as no limit; a
			// value of 5 gives a 5000 ms bound. Text that is not a number is caught below as a
			// NumberFormatException.
			int seconds = timeout == null || timeout.length() == 0 ? 0 : Integer.parseInt(timeout.trim());
			socket.connect(new InetSocketAddress(host, port), seconds * 1000);
			socket.setTcpNoDelay(true);
			return socket;
		} catch (IOException | NumberFormatException e) {
			try {
				socket.close();
			} catch (IOException ignored) {
			}
			throw new CharsetException(1001, "Connection to " + host + ":" + port + " failed: " + e.getMessage());
		}
	}

	public static Socket createSslSocket(String host, int port, Properties props) throws CharsetException {
		Socket plain = createSocket(host, port, props);
		boolean validate = !"false".equalsIgnoreCase(props.getProperty("validateServerCertificate"));
		boolean done = false;
		try {
			SSLSocket socket = (SSLSocket) SslSupport.createSslContext(validate, props).getSocketFactory()
					.createSocket(plain, host, port, true);
			String protocols = props.getProperty("CryptoProtocolVersion");
			if (protocols != null && protocols.length() > 0)
				socket.setEnabledProtocols(protocols.split(","));
			// The handshake runs before the host check because the peer certificates only exist in
			// the session after it.
			socket.startHandshake();
			if (validate)
				SslSupport.verifyHostname(socket.getSession(), host, props);
			// Marks success, so the finally block leaves the returned socket's connection open.
			done = true;
			return socket;
		} catch (IOException | GeneralSecurityException e) {
			try {
				plain.close();
			} catch (IOException ignored) {
			}
			throw new CharsetException(1001, "TLS connection to " + host + ":" + port + " failed: " + e.getMessage());
		} finally {
			if (!done) {
				try {
					plain.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
