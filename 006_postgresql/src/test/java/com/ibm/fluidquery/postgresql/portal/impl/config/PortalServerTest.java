/*
 * Starts a PortalServer for the PostgreSQL driver and drives it over HTTP or raw sockets, then
 * checks that its thread stops. serve returns the port it actually bound, and each test builds its
 * addresses from that port. The server thread ends after a POST to /quit or after quitRequested is
 * set, and join then waits for it. The first test needs a PostgreSQL server on FQ_PG_PORT with
 * user md5user and database testdb, and it is skipped when none answers.
 */
package com.ibm.fluidquery.postgresql.portal.impl.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.fluidquery.jdbc.postgresql.PostgreSQLDriver;
import com.ibm.fluidquery.portal.api.Caller;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * The driver's configuration portal over HTTP: its page, a connection test, the property list and
 * quit; the server is started without opening a browser.
 */
@Timeout(60)
class PortalServerTest {
	/**
	 * Used both for the reachability probe and inside the JDBC URL, so the two always name the
	 * same server.
	 */
	static final String PORT = System.getenv().getOrDefault("FQ_PG_PORT", "55432");

	@Test
	void servesItsPageAndTestsAConnection() throws Exception {
		// A one-second TCP probe: when nothing listens, assumeTrue(false) aborts the test as
		// skipped rather than failed, because the connection checks below need a live server.
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", Integer.parseInt(PORT)), 1000);
		} catch (Exception e) {
			assumeTrue(false, "no PostgreSQL on port " + PORT);
		}
		PortalServer portal = new PortalServer(new PostgreSQLDriver(), Caller.JDBC);
		// The test passes 0 and then builds its addresses from the returned port, never from 0.
		String base = "http://127.0.0.1:" + portal.serve(0, 5);
		HttpClient http = HttpClient.newBuilder().connectTimeout(Duration.ofSeconds(5)).build();

		HttpResponse<String> page = http.send(HttpRequest.newBuilder(URI.create(base + "/jdbc.html")).build(),
				HttpResponse.BodyHandlers.ofString());
		assertEquals(200, page.statusCode());
		assertTrue(page.body().contains("Test a connection"));

		// The URL holds semicolons, which each body below sends as %3B so that the dv field keeps
		// them; the + in the SQL goes as %2B because a bare + decodes to a space in a form body.
		String url = "jdbc:datadirect:postgresql://127.0.0.1:" + PORT + ";DatabaseName=testdb";
		JSONObject connect = new JSONObject(post(http, base + "/connect",
				"dv=" + url.replace(";", "%3B") + "&us=md5user&pw=md5pw&sql=select+2%2B3+as+five").body());
		// Column names come back in names and each row as an array in rows, so select 2+3 as five
		// gives names [five] and rows [[5]].
		assertEquals("five", connect.getJSONArray("names").getString(0));
		assertEquals("5", connect.getJSONArray("rows").getJSONArray(0).getString(0));

		// Same URL and user with a wrong password: the server's authentication error arrives in
		// the error field instead of rows.
		JSONObject refused = new JSONObject(post(http, base + "/connect",
				"dv=" + url.replace(";", "%3B") + "&us=md5user&pw=wrong").body());
		assertTrue(refused.getString("error").contains("password authentication failed"));

		// /validate answers with the properties parsed from the URL, keyed by property name and
		// each holding a value, so DatabaseName=testdb appears as databaseName.
		JSONObject properties = new JSONObject(post(http, base + "/validate", "dv=" + url.replace(";", "%3B")).body());
		assertEquals("testdb", properties.getJSONObject("databaseName").getString("value"));

		assertTrue(post(http, base + "/quit", "").body().contains("closed"));
		// Waits up to ten seconds for the thread to end after /quit before isAlive is checked.
		portal.join(10000);
		assertTrue(!portal.isAlive());
	}

	@Test
	void bindsAnotherPortWhenItsPortIsTakenAndFreesItAtTheEnd() throws Exception {
		PortalServer portal = new PortalServer(new PostgreSQLDriver(), Caller.JDBC);
		int port;
		// A loopback socket on an ephemeral port, held open while serve runs, so that the port
		// serve is asked for is already in use.
		try (ServerSocket taken = new ServerSocket(0, 0, InetAddress.getByName(null))) {
			// Fails the test if serve blocks for more than ten seconds instead of moving on to
			// another port.
			port = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> portal.serve(taken.getLocalPort(), 2));
			assertNotEquals(taken.getLocalPort(), port);
		}
		// Stops the thread through the flag instead of a /quit request.
		portal.quitRequested = true;
		portal.join(10000);
		assertTrue(!portal.isAlive());
		// Binding the returned port again works only if the server released it when it stopped;
		// otherwise this throws a BindException.
		new ServerSocket(port, 0, InetAddress.getByName(null)).close();
	}

	@Test
	void answersRequestsThatEndEarly() throws Exception {
		PortalServer portal = new PortalServer(new PostgreSQLDriver(), Caller.JDBC);
		int port = portal.serve(0, 5);
		// headers that end without their blank line; a body shorter than its Content-Length
		assertEquals("HTTP/1.1 200 OK", send(port, "POST /ping HTTP/1.1\r\nHost: x\r\n").split("\r\n")[0]);
		// A Content-Length of 10 with only six body bytes and then end of stream: the server must
		// still answer, and here it answers with status 500.
		assertEquals("HTTP/1.1 500 Server Error",
				send(port, "POST /ping HTTP/1.1\r\nContent-Length: 10\r\n\r\nsafari").split("\r\n")[0]);
		// No join here, so the test does not wait for the server thread to end.
		portal.quitRequested = true;
	}

	@Test
	void memoryMonitorGivesItsPeakAfterItsLastSample() {
		MemoryMonitorThread monitor = new MemoryMonitorThread();
		assertTrue(monitor.startMonitoring());
		// The peak is asked for only after monitoring has stopped, and the thread must be gone
		// once stopAndGetPeak returns.
		monitor.stopMonitoring();
		monitor.stopAndGetPeak();
		assertTrue(!monitor.isAlive());
	}

	/**
	 * Writes a raw request and half-closes the socket, so the server sees end of stream exactly
	 * where the request stops. readAllBytes then reads until the server closes the connection, and
	 * the five-second read timeout keeps a silent server from hanging the test.
	 */
	private static String send(int port, String request) throws Exception {
		try (Socket s = new Socket("127.0.0.1", port)) {
			s.setSoTimeout(5000);
			s.getOutputStream().write(request.getBytes(StandardCharsets.US_ASCII));
			s.shutdownOutput();
			return new String(s.getInputStream().readAllBytes(), StandardCharsets.US_ASCII);
		}
	}

	/**
	 * Sends the body as a form; callers pass it already encoded.
	 */
	private static HttpResponse<String> post(HttpClient http, String uri, String body) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(uri))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body)).build(), HttpResponse.BodyHandlers.ofString());
	}
}
