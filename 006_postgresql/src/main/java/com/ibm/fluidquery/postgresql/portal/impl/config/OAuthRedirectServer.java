/*
 * Handles a single OAuth redirect on a loopback port. The constructor binds the socket, so a port
 * clash makes construction fail. run accepts one connection and reads only its request line. For a
 * GET it replies 200 with a short text, shuts output, waits a second and passes the request URI to
 * the OAuth handler. A failure after accept is answered with 400 and the exception message. Both
 * sockets are closed when run ends, so each instance serves one request.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.OAuthHandlerAPI;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class OAuthRedirectServer extends Thread {

	private ServerSocket server_socket;
	private Socket socket;
	private OAuthHandlerAPI oauthHandler;
	private int port;

	public OAuthRedirectServer(OAuthHandlerAPI oauthHandler, int port) throws IOException {
		this.oauthHandler = oauthHandler;
		this.port = port;
		init();
	}	
	
	private void init() throws IOException {
		// getByName(null) returns the loopback address, so only local clients can connect.
		InetAddress localAddress = InetAddress.getByName(null);
		// A backlog of 0 selects the default queue length, and port 0 lets the system choose a
		// free port.
		server_socket = new ServerSocket(port, 0, localAddress);
	}

	@Override
	public void run() {
		// specialized for oauth2/redirect handling: accepts a single request and hands its URI to the OAuth handler
		try (ByteArrayOutputStream reqIn = new ByteArrayOutputStream()) {
			socket = server_socket.accept();
			InputStream in = socket.getInputStream();
			// This one's pretty simple, because only the request line is read
			int ch = 0;
			// Reads one byte at a time up to the first newline. '\r' is dropped, '\n' sets ch to
			// -2 to leave the loop, and end of stream leaves it with whatever was read.
			while (ch >= 0) {
				ch = in.read();
				switch (ch) {
				case '\r':
				case -1:
					break;
				case '\n':
					ch = -2;
					break;
				default:
					reqIn.write((byte) ch);
					break;
				}
			}

			String requestLine = reqIn.toString("UTF-8");

			if (requestLine.startsWith("GET")) {
				// Takes the second space-separated token, e.g. "/path?a=1" from "GET /path?a=1
				// HTTP/1.1". A line with no space throws and is answered with 400.
				String uri = requestLine.split(" ")[1]; // GET <URI> HTTP/1.1
				writeResponse(socket.getOutputStream(), "HTTP/1.1 200 OK\r\n\r\n", "Fetching OAuth Tokens...");
				// Output is shut before the token step runs, so the client receives the complete
				// reply first.
				socket.shutdownOutput();
				PortalServer.sleepUninterruptibly(1000);
				oauthHandler.doOAuth2Token(uri);
			}
		} catch (Exception e) {
			// If accept itself failed there is no client to answer, so only the stack trace is
			// printed.
			if (socket == null) {
				e.printStackTrace(System.err);
				return;
			}
			try {
				writeResponse(socket.getOutputStream(), "HTTP/1.1 400 Bad Request\r\n\r\n", e.getMessage());
				socket.shutdownOutput();
				return;
			} catch (IOException ioe) {
				ioe.printStackTrace(System.err);
				return;
			}
		} finally {
			close();
		}
	}
	
	public void close() {
		try {
			if (socket != null)
				socket.close();
			if (server_socket != null)
				server_socket.close();
		} catch (IOException ioe) {}
	}

	/**
	 * Writes the arguments in order: byte arrays as they are, anything else as its UTF-8 text.
	 */
	private void writeResponse(OutputStream out, Object... s) throws IOException {
		for (Object item : s) {
			if (item instanceof byte[]) {
				byte[] bs = (byte[]) item;
				out.write(bs);
			} else {
				byte[] bs = item.toString().getBytes(StandardCharsets.UTF_8);
				out.write(bs);
			}
		}
	}
	
}
