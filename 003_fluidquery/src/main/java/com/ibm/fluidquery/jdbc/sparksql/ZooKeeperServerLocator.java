/*
 * Finds a server through ZooKeeper: listServers opens a session and lists the children of a znode,
 * readServerConfig parses one child's data into connection settings, and close ends the session.
 * The calls must come in that order, because readServerConfig uses the ZooKeeper handle and
 * znodePath that listServers leaves in fields. The parsed host, port, transport mode, SSL flag,
 * authentication method, HTTP path and Kerberos principal stay in fields and are read back through
 * the getters. Failures are raised through the supplied BaseExceptions with codes 7016 to 7019.
 */
package com.ibm.fluidquery.jdbc.sparksql;

import org.apache.zookeeper.WatchedEvent;
import org.apache.zookeeper.Watcher;
import org.apache.zookeeper.ZooKeeper;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseExceptions;

import java.nio.charset.Charset;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZooKeeperServerLocator {
  private static final int DEFAULT_TIMEOUT_MS = 15000;
  private static final String DEFAULT_ZNODE = "hiveserver2";

  private static final String BIND_HOST_KEY = "hive.server2.thrift.bind.host";
  private static final String TRANSPORT_MODE_KEY = "hive.server2.transport.mode";
  private static final String PORT_KEY = "hive.server2.thrift.port";
  private static final String HTTP_PORT_KEY = "hive.server2.thrift.http.port";
  private static final String HTTP_PATH_KEY = "hive.server2.thrift.http.path";
  private static final String USE_SSL_KEY = "hive.server2.use.ssl";
  private static final String AUTHENTICATION_KEY = "hive.server2.authentication";
  private static final String KERBEROS_PRINCIPAL_KEY = "hive.server2.authentication.kerberos.principal";

  /**
   * Each match takes a key up to '=' and a value up to the next ';', with the ';' optional, so
   * "a=1;b=2" yields (a, 1) and (b, 2). Text with no '=' produces no match at all.
   */
  private static final String KEY_VALUE_PATTERN = "([^=;]*)=([^;]*)[;]?";

  private static final String SSL_METHOD = "ssl";
  private static final String KERBEROS_METHOD = "kerberos";
  private static final String USERID_PASSWORD_METHOD = "useridpassword";
  private static final String NONE_METHOD = "none";

  private static final String TRUE_VALUE = "true";

  private static final Charset UTF8 = Charset.forName("UTF-8");

  private static final String HTTP_MODE = "http";
  private static final String BINARY_MODE = "binary";

  private BaseExceptions exceptions;
  /**
   * Session opened by listServers and kept for readServerConfig and close.
   */
  ZooKeeper zooKeeper;
  /**
   * Settings filled by readServerConfig; each stays null until a matching key or the host:port
   * form sets it.
   */
  String bindHost;
  String port;
  String transportMode;
  String encryptionMethod;
  String authenticationMethod;
  String httpPath;
  String kerberosPrincipal;

  String znodePath;

  public ZooKeeperServerLocator(BaseExceptions exceptions) {
    this.exceptions = exceptions;
  }

  public String getBindHost() {
    return bindHost;
  }

  public String getPort() {
    return port;
  }

  public String getTransportMode() {
    return transportMode;
  }

  public String getEncryptionMethod() {
    return encryptionMethod;
  }

  public String getAuthenticationMethod() {
    return authenticationMethod;
  }

  public String getHttpPath() {
    return httpPath;
  }

  public String getKerberosPrincipal() {
    return kerberosPrincipal;
  }

  public ZooKeeper getZooKeeper() {
    return zooKeeper;
  }

  /**
   * Returns the child names of the znode, and each name can be passed to readServerConfig. A null
   * or empty znode falls back to the default, and a missing leading slash is added, so
   * "hiveserver2" becomes "/hiveserver2". The connection stays open for readServerConfig
   * and must be released with close(). Any failure is reported as error 7016.
   */
  public List<String> listServers(String locator, String znode, String timeoutSeconds) throws SQLException {
    List<String> list = null;
    znodePath = znode;
    if (null == znodePath || znodePath.isEmpty()) {
      znodePath = DEFAULT_ZNODE;
    }
    if ('/' != znodePath.charAt(0)) {
      znodePath = '/' + znodePath;
    }

    try {
      zooKeeper = connect(locator, timeoutSeconds);
      list = zooKeeper.getChildren(znodePath, false);
    } catch (Exception e) {
      String msg = e.getMessage();
      if (msg.contains("ConnectionLoss")) {
        msg = "Connection timed out";
      }
      throw exceptions.createException(7016, new String[] {msg});
    }
    return list;
  }

  /**
   * Opens a session and waits for the SyncConnected event for up to the timeout. The seconds
   * string becomes milliseconds: "5" gives 5000, while null, non-numeric, zero or negative input
   * gives 15000.
   */
  private static ZooKeeper connect(String locator, String timeoutSeconds)
      throws Exception {
    int timeoutms;
    try {
      timeoutms = null == timeoutSeconds? DEFAULT_TIMEOUT_MS : Integer.parseInt(timeoutSeconds) * 1000;
      if (timeoutms <= 0) {
        timeoutms = DEFAULT_TIMEOUT_MS;
      }
    } catch (NumberFormatException e) {
      timeoutms = DEFAULT_TIMEOUT_MS;
    }
    final CountDownLatch connected = new CountDownLatch(1);
    ZooKeeper zooKeeper = new ZooKeeper(locator, timeoutms, new Watcher() {
      @Override public void process(WatchedEvent event) {
        if (event.getState() == Watcher.Event.KeeperState.SyncConnected) {
          connected.countDown();
        }
      }
    });
    // The result of the wait is not checked, so the handle is returned whether or not the
    // connected event arrived in time.
    connected.await(timeoutms, TimeUnit.MILLISECONDS);
    return zooKeeper;
  }

  /**
   * Reads child `path` under the znodePath set by listServers, so listServers must run first. The
   * data is either semicolon-separated pairs such as
   * "hive.server2.thrift.bind.host=h1;hive.server2.thrift.port=10000" or a plain
   * "host:port". Keys match case-insensitively and values keep their case. Unknown keys and
   * unrecognised transport or authentication values are ignored. Fields are not cleared, so values
   * from an earlier call remain when a key is absent.
   */
  void readServerConfig(String path) throws SQLException {
    List<String> list = null;
    try {
      byte[] bytes = zooKeeper.getData(znodePath + "/" + path, false, null);
      String config = new String(bytes, UTF8);
      Pattern pattern = Pattern.compile(KEY_VALUE_PATTERN);
      Matcher matcher = pattern.matcher(config);
      boolean matched = false;
      while (matcher.find()) {
        matched = true;
        String key = matcher.group(1).toLowerCase();
        String value = matcher.group(2);
        if (key.equals(BIND_HOST_KEY)) {
          bindHost = value;
        } else if (key.equals(TRANSPORT_MODE_KEY)) {
          // The key variable is reused for the lowercased value, and that lowercased value is what
          // gets stored, so "HTTP" is kept as "http".
          key = value.toLowerCase();
          if (key.equals(BINARY_MODE) || key.equals(HTTP_MODE)) {
            transportMode = key;
          }
        } else if (key.equals(PORT_KEY) || key.equals(HTTP_PORT_KEY)) {
          port = value;
        } else if (key.equals(HTTP_PATH_KEY)) {
          httpPath = value;
        } else if (key.equals(USE_SSL_KEY) && value.equalsIgnoreCase(TRUE_VALUE)) {
          encryptionMethod = SSL_METHOD;
        } else if (key.equals(AUTHENTICATION_KEY)) {
          key = value.toLowerCase();
          if (key.equals(KERBEROS_METHOD) || key.equals(USERID_PASSWORD_METHOD)
              || key.equals(NONE_METHOD)) {
            authenticationMethod = key;
          }
        } else if (key.equals(KERBEROS_PRINCIPAL_KEY)) {
          kerberosPrincipal = value;
        }
      }
      if (!matched) {
        // Fallback for data with no key=value pair: "h1:10000" splits into host h1 and port 10000,
        // while "h1" or "h1:1:2" gives 7017.
        String[] parts = config.split(":");
        if (parts.length == 2) {
          bindHost = parts[0];
          port = parts[1];
        } else {
          throw exceptions.createException(7017, new String[] {config});
        }
      }
      // Host and port are required whichever format was read; the error names the missing key, and
      // a missing port is reported under hive.server2.thrift.port.
      if (bindHost == null) {
        throw exceptions.createException(7018, new String[] {BIND_HOST_KEY});
      }
      if (port == null) {
        throw exceptions.createException(7018, new String[] {PORT_KEY});
      }
    } catch (SQLException e) {
      throw e;
    } catch (Exception e) {
      throw exceptions.createException(7019, new String[] {e.getMessage()});
    }
  }

  /**
   * Ends the ZooKeeper session if one was opened; an interrupt during close is re-asserted on the
   * thread rather than thrown.
   */
  public void close() {
    if (zooKeeper != null) {
      try {
        zooKeeper.close();
      } catch (InterruptedException e) {
        // shadow exception on close()
        Thread.currentThread().interrupt();
      }
    }
  }
}
