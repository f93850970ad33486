package com.ibm.ecmts.client.api;

import com.ibm.es.nuvo.common.Message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Client of the server's admin port. A command is a POST to /admin/&lt;command&gt; that carries
 * the API password in the ApiToken header; a refusal answers with the message key in the
 * Error-Code header and the message text as body.
 */
public class TextSearchServer {
  public static final String ADMIN_PATH = "/admin/";
  public static final String SHUTDOWN_COMMAND = "shutdown";
  public static final String TOKEN_HEADER = "ApiToken";
  public static final String ERROR_CODE_HEADER = "Error-Code";
  public static final String CONNECT_ERROR = "D0056E.CONNECT_ERROR";
  private static final String COMMUNICATION_ERROR = "D0057E.COMMUNICATION_ERROR";

  protected final String host;
  protected final int port;
  private final String locale;
  private final String token;

  /**
   * @param locale the locale of the server's messages, e.g. "en_US"
   * @param token the API password
   */
  public TextSearchServer(String host, int port, String locale, String token) {
    this.host = host;
    this.port = port;
    this.locale = locale;
    this.token = token;
  }

  /** Asks the server to shut down; the arguments go with the request, one per line. */
  public void shutdown(String[] args) throws GeneralClientException {
    send(SHUTDOWN_COMMAND, String.join("\n", args));
  }

  protected HttpURLConnection open(String command) throws IOException {
    return (HttpURLConnection) new URL("http", host, port, ADMIN_PATH + command).openConnection();
  }

  private void send(String command, String body) throws GeneralClientException {
    try {
      HttpURLConnection conn = open(command);
      conn.setConnectTimeout(10000);
      conn.setReadTimeout(60000);
      conn.setRequestMethod("POST");
      conn.setDoOutput(true);
      conn.setRequestProperty(TOKEN_HEADER, token == null ? "" : token);
      conn.setRequestProperty("Accept-Language", locale.replace('_', '-'));
      try (OutputStream out = conn.getOutputStream()) {
        out.write(body.getBytes(StandardCharsets.UTF_8));
      }
      int status = conn.getResponseCode();
      if (status != HttpURLConnection.HTTP_OK) {
        String code = conn.getHeaderField(ERROR_CODE_HEADER);
        throw new GeneralClientException(code != null ? code : COMMUNICATION_ERROR,
            read(conn.getErrorStream()), null);
      }
      read(conn.getInputStream());
    } catch (ConnectException e) {
      throw new GeneralClientException(CONNECT_ERROR, new Message(CONNECT_ERROR, host + ":"
          + port).getFormattedTextWithDisplayKey(), e);
    } catch (IOException e) {
      throw new GeneralClientException(COMMUNICATION_ERROR, new Message(COMMUNICATION_ERROR,
          host + ":" + port).getFormattedTextWithDisplayKey(), e);
    }
  }

  private static String read(InputStream in) throws IOException {
    if (in == null) {
      return "";
    }
    try (InputStream is = in) {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      is.transferTo(bytes);
      return bytes.toString(StandardCharsets.UTF_8);
    }
  }
}
