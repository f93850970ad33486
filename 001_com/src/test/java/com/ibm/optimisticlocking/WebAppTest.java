/*
 * Drives the optimistic-locking web application end to end over HTTP. start picks a free port and
 * boots a database server on it, then loads the schema through the JDBC driver named in the
 * AccessSample bundle. It then starts an embedded Tomcat on the webapp directory and builds the
 * base URL. Each test fetches employeeDetails.do pages, scrapes their employeeList input fields
 * with FIELD, edits them and posts them to employeeUpdate.do, then checks the result row in the
 * returned HTML. All tests share one database and run in @Order order, so later tests see the last
 * names that earlier ones wrote.
 */
package com.ibm.optimisticlocking;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.db2.jcc.StandInServer;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.CookieManager;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.catalina.startup.Tomcat;
import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The web app's jobs over HTTP against the started container, on its own Db2 stand-in server. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class WebAppTest {

	/**
	 * Captures the name (group 1) and value (group 2) of each hidden or text input whose name
	 * starts with employeeList. It relies on type, name and value coming in that order with double
	 * quotes; if the page's markup differs, list returns only userType.
	 */
	private static final Pattern FIELD = Pattern.compile("<input type=\"(?:hidden|text)\" name=\"(employeeList[^\"]+)\" value=\"([^\"]*)\"");
	private static Tomcat tomcat;
	private static String base;

	private static Server db;
	private static String savedPort;

	@BeforeAll
	static void start() throws Exception {
		ResourceBundle access = ResourceBundle.getBundle("AccessSample");
		int port;
		// Binding port 0 makes the OS pick a free port, and closing the socket releases that
		// number for the database server to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		db = StandInServer.start(port, Files.createTempDirectory("webapp-db2").toFile(), "SAMPLE",
				access.getString("username"), access.getString("password"), true);
		// Keeps the previous value so stop can restore it; setProperty returns null when the
		// property was unset.
		savedPort = System.setProperty("db2.standin.port", String.valueOf(port));
		// Loads the driver class named in the bundle before DriverManager is asked for a
		// connection to the bundle's url.
		Class.forName(access.getString("driver"));
		try (Connection con = DriverManager.getConnection(access.getString("url"), access.getString("username"), access.getString("password"));
				Reader schema = new InputStreamReader(WebAppTest.class.getResourceAsStream("/optimisticlocking.sql"), StandardCharsets.UTF_8)) {
			// Creates the tables and rows the scenarios list, from optimisticlocking.sql on the
			// test class path.
			StandInServer.runScript(con, schema);
		}
		tomcat = WebAppServer.start(0, "001_com/src/main/webapp");
		// base uses the port the connector actually bound, read back after start, so it holds
		// whatever port the server ended up on.
		base = "http://localhost:" + tomcat.getConnector().getLocalPort() + WebAppServer.CONTEXT_PATH + "/";
	}

	@AfterAll
	static void stop() throws Exception {
		// The container is shut down before the database it talks to.
		tomcat.stop();
		tomcat.destroy();
		db.stop();
		// null means the property did not exist before start, so it is removed rather than set
		// back.
		if (savedPort == null) {
			System.clearProperty("db2.standin.port");
		} else {
			System.setProperty("db2.standin.port", savedPort);
		}
	}

	/**
	 * JUnit makes a new test instance per method by default, so each test gets its own client and
	 * cookie jar, and with them its own server session.
	 */
	private final HttpClient http = HttpClient.newBuilder().cookieHandler(new CookieManager())
			.connectTimeout(Duration.ofSeconds(5)).build();

	private String get(String path) throws Exception {
		return http.send(HttpRequest.newBuilder(URI.create(base + path)).timeout(Duration.ofSeconds(30)).build(),
				HttpResponse.BodyHandlers.ofString()).body();
	}

	/**
	 * Form-encodes the entries in the map's iteration order and posts them to employeeUpdate.do,
	 * returning the response body. The LinkedHashMap from list keeps userType first and the fields
	 * in page order.
	 */
	private String post(Map<String, String> form) throws Exception {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> e : form.entrySet()) {
			// The first pair gets no separator: {userType=scenario1, submit=Update} becomes
			// userType=scenario1&submit=Update.
			body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(e.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8));
		}
		return http.send(HttpRequest.newBuilder(URI.create(base + "employeeUpdate.do")).timeout(Duration.ofSeconds(30))
				.header("Content-Type", "application/x-www-form-urlencoded")
				.POST(HttpRequest.BodyPublishers.ofString(body.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
	}

	/** Lists the scenario's employees and returns the form fields of the page, with userType set. */
	private Map<String, String> list(String userType) throws Exception {
		String page = get("employeeDetails.do?userType=" + userType);
		// Every scenario page must show employee 000010; the tests edit employeeList[0] and expect
		// results reported for 000010.
		assertTrue(page.contains("000010"), page);
		Map<String, String> form = new LinkedHashMap<>();
		form.put("userType", userType);
		// An input whose name repeats overwrites the earlier value under the same key.
		for (Matcher m = FIELD.matcher(page); m.find();) {
			form.put(m.group(1), m.group(2));
		}
		return form;
	}

	/** Lists, changes the first row's last name and posts the form with the given button. */
	private String edit(String userType, String lastName, String submit) throws Exception {
		Map<String, String> form = list(userType);
		form.put("employeeList[0].lastNAME", lastName);
		form.put("submit", submit);
		return post(form);
	}

	@Test
	@Order(1)
	void listsEachScenario() throws Exception {
		for (String userType : new String[] {"scenario1", "scenario2_1st", "scenario2_2nd", "scenario3_1st",
				"scenario3_2nd", "scenario4_1st", "scenario4_2nd"}) {
			// An index-4 row with a rowChangeToken shows that at least five employees were listed
			// with their tokens for every scenario.
			assertTrue(list(userType).containsKey("employeeList[4].rowChangeToken"), userType);
		}
	}

	@Test
	@Order(2)
	void updateSucceedsThenStaleTokenIsRefused() throws Exception {
		Map<String, String> form = list("scenario2_1st");
		form.put("employeeList[0].lastNAME", "FIRST");
		form.put("submit", "Update");
		assertTrue(post(form).contains("<td>success</td><td>000010</td>"));
		// the same page posted again still carries the token read before the first update
		form.put("employeeList[0].lastNAME", "SECOND");
		String page = post(form);
		// The second post carries the token read before the first update succeeded, so the row
		// must be refused.
		assertTrue(page.contains("<td>fail</td><td>000010</td>"), page);
		// The refused post left the committed FIRST in place, as seen from scenario1's listing.
		assertTrue(get("employeeDetails.do?userType=scenario1").contains("FIRST"));
	}

	/** Scenario 3's first user updates without committing, then presses the button. */
	private String pending(String lastName, String button) throws Exception {
		// The Update leaves its change uncommitted. The following post sends no employee fields,
		// so Commit or Rollback acts on the change held from the first request.
		assertTrue(edit("scenario3_1st", lastName, "Update").contains("not committed"));
		return post(Map.of("userType", "scenario3_1st", "submit", button));
	}

	@Test
	@Order(3)
	void scenario3CommitsAndRollsBack() throws Exception {
		assertTrue(pending("PENDING", "Rollback").contains("rolled back</td><td>000010"));
		// After Rollback, no listed row may show PENDING.
		assertTrue(!get("employeeDetails.do?userType=scenario1").contains("PENDING"));
		assertTrue(pending("KEPT", "Commit").contains("<td>success</td><td>000010</td>"));
		assertTrue(get("employeeDetails.do?userType=scenario1").contains("KEPT"));
	}

	@Test
	@Order(3)
	void aSecondPendingUpdateReleasesTheFirst() throws Exception {
		// This leaves an uncommitted update on 000010, which the second Update on row 1 (000020)
		// replaces before any Commit.
		assertTrue(edit("scenario3_1st", "ABANDONED", "Update").contains("not committed"));
		Map<String, String> form = list("scenario3_1st");
		form.put("employeeList[1].lastNAME", "SECONDROW");
		form.put("submit", "Update");
		assertTrue(post(form).contains("not committed"));
		// Commit reports success for 000020 only, the row of the second pending update.
		assertTrue(post(Map.of("userType", "scenario3_1st", "submit", "Commit")).contains("<td>success</td><td>000020</td>"));
		// the abandoned update holds no lock on 000010 any more: another user updates it
		String page = edit("scenario2_1st", "AFTER", "Update");
		assertTrue(page.contains("<td>success</td><td>000010</td>"), page);
	}

	@Test
	@Order(4)
	void scenario4Updates() throws Exception {
		// Scenario 4 lists rowChangeToken fields (checked in listsEachScenario), and its update of
		// 000010 succeeds.
		assertTrue(edit("scenario4_1st", "NOTOKENCOL", "Update").contains("<td>success</td><td>000010</td>"));
	}

	@Test
	@Order(5)
	void scenario5AltersThenUpdates() throws Exception {
		// Before the alter, the listing reports the missing column. The first scenario5_Alt
		// request adds it, and a second request finds it already there, so the alter step cannot
		// be repeated on the same database.
		assertTrue(get("employeeDetails.do?userType=scenario5_1st").contains("has no ROW CHANGE TIMESTAMP column"));
		assertTrue(get("employeeUpdate.do?userType=scenario5_Alt").contains("ROW CHANGE TIMESTAMP column added."));
		assertTrue(get("employeeUpdate.do?userType=scenario5_Alt").contains("already exists"));
		assertTrue(edit("scenario5_1st", "ALTERED", "Update").contains("<td>success</td><td>000010</td>"));
	}

	@Test
	@Order(6)
	void scenario6ReorganisesThenUpdates() throws Exception {
		// The reorg request runs before scenario6_user's update, which must still succeed on
		// 000010.
		assertTrue(get("employeeUpdate.do?userType=scenario6_reorg").contains("has been REORG'ed"));
		assertTrue(edit("scenario6_user", "REORGED", "Update").contains("<td>success</td><td>000010</td>"));
	}

	@Test
	@Order(7)
	void emptyButtonGetsTheCodesMessage() throws Exception {
		// A post with an empty submit value gets the Unknown action message.
		assertTrue(post(Map.of("userType", "scenario3_1st", "submit", "")).contains("Unknown action."));
	}
}
