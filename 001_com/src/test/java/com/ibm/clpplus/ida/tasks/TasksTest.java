/*
 * Runs the IDA task commands through ShellExample.run against a stub analytics server and reads
 * the results back through the static query helpers GetFileList, ListUDX and
 * ListDependingProjects. Before each test a new server is built from the sample state and started,
 * so changes made by one test never reach the next. The session points at that server's /ida path.
 * The server is stopped after each test.
 */
package com.ibm.clpplus.ida.tasks;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static stubs.clpplus.ShellExample.run;

import com.ibm.clpplus.ida.Session;
import com.ibm.clpplus.ida.UDXException;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

import org.apache.commons.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.ida.AnalyticsServer;

class TasksTest {

	private AnalyticsServer server;
	private Session session;

	@BeforeEach
	void start() throws Exception {
		server = new AnalyticsServer(AnalyticsServer.sampleState());
		// The value that start(0) returns becomes the port in the session URL.
		session = new Session("http://localhost:" + server.start(0) + "/ida");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	/**
	 * Passes only when GetFileList throws a UDXException whose message says the project does not
	 * exist.
	 */
	private void assertNoProject(String project) {
		UDXException e = assertThrows(UDXException.class,
				() -> GetFileList.getFiles(session, null, project));
		assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
	}

	@Test
	void deleteProjectWithCascadeDeletesItsDependants() throws Exception {
		// With all four options, geo and its dependant geomaps are both gone, while the unrelated
		// stats project still lists files.
		run(new DeleteProject(session), "proj=geo", "cascade=yes", "force=yes", "dropUDXS=yes");
		assertNoProject("geo");
		assertNoProject("geomaps");
		assertFalse(GetFileList.getFiles(session, null, "stats").isEmpty());
	}

	@Test
	void deleteProjectRefusesBeforeDeletingAnything() throws Exception {
		// None of these sets has dropUDXS=yes, and each one must be refused.
		String[][] refused = { { "proj=geo" }, { "proj=geo", "cascade=yes" },
				{ "proj=geo", "cascade=yes", "force=yes" },
				{ "proj=geo", "skipdependencycheck=yes", "cascade=yes", "force=yes" },
				{ "proj=geo", "skipdependencycheck=yes" } };
		for (String[] params : refused)
			assertThrows(UDXException.class, () -> run(new DeleteProject(session), params));
		// After the refusals, geo still has its dependant and its UDX, so nothing was deleted
		// before any refusal was raised.
		assertEquals(List.of("geomaps"), ListDependingProjects.getDependingProjects(session, null, "geo"));
		assertEquals(List.of("geo_distance"), ListUDX.getUdxList(session, null, "geo"));
	}

	@Test
	void deployUdxThenDropIt() throws Exception {
		run(new DeployUDX(session), "proj=stats", "name=median");
		assertEquals(List.of("median"), ListUDX.getUdxList(session, null, "stats"));
		run(new DropUDXS(session), "name=median");
		// Dropping by name alone, with no proj, takes median off stats' list.
		assertEquals(List.of(), ListUDX.getUdxList(session, null, "stats"));
	}

	@Test
	void downloadSamples(@TempDir Path dir) throws Exception {
		run(new DownloadSamples(session), "targetDir=" + dir);
		try (ZipFile zip = new ZipFile(dir.resolve("samples.zip").toFile())) {
			assertNotNull(zip.getEntry("samples/cpp/hello.cpp"));
		}
	}

	@Test
	void downloadSamplesErrorPageIsNoFile(@TempDir Path dir) throws Exception {
		// A second server answers every /ida/ request with a 503 HTML page. DownloadSamples must
		// then fail and not save that page as a download.
		HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		failing.createContext("/ida/", exchange -> {
			byte[] page = "<html>Service Unavailable</html>".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().add("Content-Type", "text/html");
			exchange.sendResponseHeaders(503, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		failing.start();
		try {
			Session down = new Session("http://localhost:" + failing.getAddress().getPort() + "/ida");
			IOException e = assertThrows(IOException.class,
					() -> run(new DownloadSamples(down), "targetDir=" + dir));
			// The IOException message has to carry the HTTP status.
			assertTrue(e.getMessage().contains("HTTP 503"), e.getMessage());
			assertFalse(Files.exists(dir.resolve("downloadSamples")));
		} finally {
			failing.stop(0);
		}
	}

	@Test
	void apiVersionAndFileList() throws Exception {
		assertEquals("3.1", run(new GetApiVersion(session)).get("apiVersion"));
		List<String> names = new ArrayList<String>();
		for (JSONObject file : GetFileList.getFiles(session, null, "geo"))
			names.add(file.getString("fname"));
		// The names are compared as an ordered list, so the order returned by GetFileList matters.
		assertEquals(List.of("README.txt", "src/"), names);
	}

	@Test
	void missingMandatoryParameterIsRefused() {
		UDXException e = assertThrows(UDXException.class, () -> run(new DropUDXS(session)));
		// A missing mandatory parameter gives the MISSING_PARAMS code, and the message ends with
		// the name of the parameter.
		assertEquals(UDXException.MISSING_PARAMS.intValue(), e.getCode());
		assertTrue(e.getMessage().endsWith("name"), e.getMessage());
	}
}
