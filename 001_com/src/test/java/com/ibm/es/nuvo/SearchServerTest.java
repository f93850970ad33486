/*
 * Runs the search server as its own JVM, on a configuration copied from the bundled sample with a
 * free port. Three ordered tests then drive it: a second Startup on the same configuration is
 * refused, and a Shutdown with another API password or a client shutdown call is refused. A
 * Shutdown with the right token ends the process and removes the lock file. All tests share the
 * static fields and the one server process, so the order matters: the last test stops the server
 * the earlier ones need alive. Child processes write their combined output to files in the temp
 * folder, which the tests search for message codes.
 */
package com.ibm.es.nuvo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.ecmts.client.api.GeneralClientException;
import com.ibm.ecmts.client.api.TextSearchServer;
import com.ibm.es.nuvo.authentication.AuthenticationData;
import com.ibm.es.nuvo.util.Encryption;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Startup and Shutdown as separate processes, on a configuration folder made from the sample.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SearchServerTest {
  @TempDir
  static Path dir;
  static File config;
  static int port;
  static Process server;

  @BeforeAll
  static void start() throws Exception {
    // Opening a socket on port 0 and closing it yields a port number that was free, and
    // writeConfig puts that number into the server's configuration.
    try (ServerSocket s = new ServerSocket(0)) {
      port = s.getLocalPort();
    }
    // writeConfig reads port, so port has to be set first.
    config = writeConfig(dir.resolve("config"));
    server = java(dir.resolve("server.out"), "com.ibm.es.nuvo.Startup", config.getPath());
    // The loop waits up to 30 seconds, retrying every 200 ms, and fails early once the server
    // process has died.
    long end = System.currentTimeMillis() + 30000;
    while (true) {
      // A connection that opens shows the server is listening, and try-with-resources closes it at
      // once.
      try (Socket s = new Socket("localhost", port)) {
        break;
      } catch (Exception e) {
        assertTrue(server.isAlive() && System.currentTimeMillis() < end, "server did not start");
        Thread.sleep(200);
      }
    }
  }

  @AfterAll
  static void stop() {
    // This also ends the server when the shutdown test did not. On a process that has already
    // ended, it does nothing.
    server.destroyForcibly();
  }

  @Test
  @Order(1)
  void startupStaysUpAndHoldsTheLock() throws Exception {
    // The one-second pause lets a start that fails late show up before isAlive is checked.
    Thread.sleep(1000);
    assertTrue(server.isAlive());
    // a second server on the same configuration is refused
    Path out = dir.resolve("second.out");
    // The refused second Startup still exits with 0, so only the G0120E text in its output marks
    // the refusal.
    assertEquals(0, run(out, "com.ibm.es.nuvo.Startup", config.getPath()));
    assertTrue(Files.readString(out).contains("G0120E"));
    assertTrue(server.isAlive());
  }

  @Test
  @Order(2)
  void shutdownIsRefusedForWrongTokenOrWithoutShutdownFile() throws Exception {
    // Shutdown reading another API password (same key, same port) is refused by the server
    File other = writeConfig(dir.resolve("other"));
    // The other configuration gets the same key and the same port, so only the stored API password
    // differs.
    Files.copy(new File(config.getParentFile(), "key.txt").toPath(),
        new File(other.getParentFile(), "key.txt").toPath());
    // Loading that key in this JVM lets writeTo store the wrong password in the form the server's
    // tools read.
    Encryption.loadDefaultKey(new File(other.getParentFile(), "key.txt").getPath());
    AuthenticationData wrong = new AuthenticationData();
    wrong.setApiPassword("wrong");
    try (OutputStream out = new FileOutputStream(new File(other.getParentFile(),
        "authentication.xml"))) {
      wrong.writeTo(out);
    }
    Path out = dir.resolve("wrong.out");
    // Exit code 1 and message A0133E together show that the server rejected the token.
    assertEquals(1, run(out, "com.ibm.es.nuvo.Shutdown", other.getPath()));
    assertTrue(Files.readString(out).contains("A0133E"));

    // the right token without the shutdown tool's file in the configuration path
    AuthenticationData right = new AuthenticationData();
    // This reads back the real API password that the server's configuration folder holds.
    try (InputStream in = new FileInputStream(new File(config.getParentFile(),
        "authentication.xml"))) {
      right.loadFrom(in);
    }
    // The call goes straight through the client, without the Shutdown tool and its file in the
    // configuration path, so the server answers with G0337E.SHUTDOWN_NOT_ALLOWED even though the
    // token is right.
    GeneralClientException e = assertThrows(GeneralClientException.class,
        () -> new TextSearchServer("localhost", port, "en", right.getApiPassword())
            .shutdown(new String[0]));
    assertEquals("G0337E.SHUTDOWN_NOT_ALLOWED", e.getMainErrorCode());
    assertTrue(server.isAlive());
  }

  @Test
  @Order(3)
  void shutdownWithTheRightTokenStopsTheServer() throws Exception {
    assertEquals(0, run(dir.resolve("shutdown.out"), "com.ibm.es.nuvo.Shutdown",
        config.getPath()));
    // The server must end within 30 seconds, and its lock, named after the configuration path plus
    // ".lock", must be gone.
    assertTrue(server.waitFor(30, TimeUnit.SECONDS));
    assertFalse(new File(config.getPath() + ".lock").exists());
  }

  private static File writeConfig(Path folder) throws Exception {
    Files.createDirectories(folder);
    String xml;
    try (InputStream in = SearchServerTest.class
        .getResourceAsStream("/search-config/configuration.xml")) {
      xml = new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
    File file = folder.resolve("configuration.xml").toFile();
    // Only the exact text <port>8390</port> is replaced. Any other port element in the sample
    // would stay as it is.
    Files.writeString(file.toPath(), xml.replace("<port>8390</port>", "<port>" + port
        + "</port>"));
    return file;
  }

  private static Process java(Path out, String main, String... args) throws Exception {
    // There are five fixed entries: the java binary of this JVM, a heap cap, -cp, the test's own
    // class path and the main class. The args are copied in after them.
    String[] cmd = new String[args.length + 5];
    cmd[0] = System.getProperty("java.home") + "/bin/java";
    cmd[1] = "-Xmx128m";
    cmd[2] = "-cp";
    cmd[3] = System.getProperty("java.class.path");
    cmd[4] = main;
    System.arraycopy(args, 0, cmd, 5, args.length);
    // Standard error is merged into standard output, and both go to the given file, which is
    // overwritten.
    return new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(out.toFile()).start();
  }

  private static int run(Path out, String main, String... args) throws Exception {
    Process p = java(out, main, args);
    // A child that runs past 60 seconds is killed and fails the test instead of hanging it.
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      throw new AssertionError(main + " did not end");
    }
    return p.exitValue();
  }
}
