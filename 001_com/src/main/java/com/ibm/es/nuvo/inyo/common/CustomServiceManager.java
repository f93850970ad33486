/*
 * Serves the admin shutdown command on loopback listeners: start binds a plain server on the port
 * and a TLS server on the secure port, each only if nonzero, and attaches handleShutdown to each.
 * A request gets 401 unless its token header matches the API password, 403 if the authentication
 * service disallows shutdown, and otherwise 200 followed by shutdown. start and shutdown lock the
 * instance; running is volatile so isRunning reads it without the lock.
 */
package com.ibm.es.nuvo.inyo.common;

import com.ibm.ecmts.client.api.TextSearchServer;
import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.ecmts.common.config.api.SystemConfiguration;
import com.ibm.es.nuvo.authentication.AuthenticationModule;
import com.ibm.es.nuvo.authentication.AuthenticationService;
import com.ibm.es.nuvo.authentication.UserIdPasswordException;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.inyo.util.InyoConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The running server's services: the admin port (and the secure admin port, over TLS) on
 * localhost, which take the shutdown command of TextSearchServer. A shutdown is done only for the
 * API password and while the shutdown tool's file is in the configuration path.
 */
public class CustomServiceManager {
  private static final Logger s_logger = Logger.getLogger(CustomServiceManager.class.getName());

  private final AuthenticationService authService;
  private final List<HttpServer> servers = new ArrayList<HttpServer>();
  /**
   * Set only after every listener has started; shutdown tests it so any call after the first does
   * nothing.
   */
  private volatile boolean running = false;

  public CustomServiceManager(AuthenticationService authService) {
    this.authService = authService;
  }

  /** Opens the configured admin ports; a port of 0 is not opened. */
  public synchronized void start() throws ExtendedException {
    SystemConfiguration system = CFG.System();
    InetAddress localhost = InetAddress.getLoopbackAddress();
    try {
      // With both ports 0 no server is created, yet start still marks the manager running.
      if (system.getPort() != 0) {
        servers.add(HttpServer.create(new InetSocketAddress(localhost, system.getPort()), 0));
      }
      if (system.getSecurePort() != 0) {
        HttpsServer secure =
            HttpsServer.create(new InetSocketAddress(localhost, system.getSecurePort()), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(sslContext(system)));
        servers.add(secure);
      }
    } catch (IOException | GeneralSecurityException e) {
      // Each server created before the failure gets stop(0) and the list is cleared, so a failed
      // start leaves no servers behind.
      for (HttpServer server : servers) {
        server.stop(0);
      }
      servers.clear();
      throw new ExtendedException(new Message("G0336E.ADMIN_PORT_FAILED", system.getPort(),
          system.getSecurePort()), e);
    }
    for (HttpServer server : servers) {
      server.createContext(TextSearchServer.ADMIN_PATH + TextSearchServer.SHUTDOWN_COMMAND,
          this::handleShutdown);
      server.start();
    }
    running = true;
  }

  public boolean isRunning() {
    return running;
  }

  /** Closes the admin ports; the server ends once nothing else runs. */
  public synchronized void shutdown() {
    // The flag is tested and cleared under the lock, so only one call logs and stops the servers.
    if (running) {
      running = false;
      s_logger.info(new Message("G0025I.SHUTDOWN_COMPLETE")
          .getFormattedTextWithDisplayKey(InyoConstants.LOG_LOCALE));
      // stop(1) waits up to one second for open exchanges; running it on its own thread lets
      // handleShutdown, which calls this method, return and finish its response.
      new Thread(() -> {
        for (HttpServer server : servers) {
          server.stop(1);
        }
      }, "shutdown").start();
    }
  }

  private void handleShutdown(HttpExchange exchange) throws IOException {
    // The response text follows the caller's Accept-Language tag; the log entry always uses
    // LOG_LOCALE.
    String language = exchange.getRequestHeaders().getFirst("Accept-Language");
    Locale locale = language == null ? Locale.getDefault() : Locale.forLanguageTag(language);
    exchange.getRequestBody().readAllBytes();
    AuthenticationModule apiModule = authService.getApiModule();
    String token = exchange.getRequestHeaders().getFirst(TextSearchServer.TOKEN_HEADER);
    String apiPassword = apiModule.getPassword();
    ExtendedException refusal = null;
    // 401 is the starting status; it becomes 403 only when the token matches but shutdown is not
    // allowed.
    int status = HttpURLConnection.HTTP_UNAUTHORIZED;
    // MessageDigest.isEqual compares the UTF-8 bytes in time that does not depend on where they
    // differ; a missing token or stored password counts as a mismatch.
    if (token == null || apiPassword == null || !MessageDigest.isEqual(
        token.getBytes(StandardCharsets.UTF_8), apiPassword.getBytes(StandardCharsets.UTF_8))) {
      refusal = new UserIdPasswordException(apiModule);
    } else if (!authService.isShutdownAllowed()) {
      status = HttpURLConnection.HTTP_FORBIDDEN;
      refusal = new ExtendedException(new Message("G0337E.SHUTDOWN_NOT_ALLOWED"));
    }
    if (refusal != null) {
      s_logger.log(Level.WARNING, refusal.getFormattedText(InyoConstants.LOG_LOCALE, false));
      // The header carries the refusal's catalog key, e.g. G0337E.SHUTDOWN_NOT_ALLOWED for the 403
      // case.
      exchange.getResponseHeaders().set(TextSearchServer.ERROR_CODE_HEADER,
          refusal.getMessageKey());
      respond(exchange, status, refusal.getFormattedText(locale, false));
      return;
    }
    respond(exchange, HttpURLConnection.HTTP_OK,
        new Message("G0087I.SHUTDOWN_REQUEST_ACCEPTED").getFormattedTextWithDisplayKey(locale));
    shutdown();
  }

  private static void respond(HttpExchange exchange, int status, String text) throws IOException {
    byte[] body = text.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
    exchange.sendResponseHeaders(status, body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static SSLContext sslContext(SystemConfiguration system)
      throws IOException, GeneralSecurityException {
    // A null key store password becomes an empty char array, used both to load the store and to
    // unlock its keys.
    char[] password = system.getKeyStorePassword() == null ? new char[0]
        : system.getKeyStorePassword().toCharArray();
    KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
    try (InputStream in = new FileInputStream(system.getKeyStoreName())) {
      keyStore.load(in, password);
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(keyStore, password);
    SSLContext context = SSLContext.getInstance("TLS");
    // Only key managers are set; null trust managers and random source leave SSLContext to its
    // defaults.
    context.init(kmf.getKeyManagers(), null, null);
    return context;
  }
}
