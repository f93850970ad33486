// Stand-in for the maker's remote-execution library: the base of every protocol. It holds the
// login and the library's logging switch; a protocol that cannot reach its machine here refuses
// each call with a ConnectException.
package com.ibm.tivoli.remoteaccess;

import com.ibm.tivoli.remoteaccess.log.Logger;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public abstract class BaseProtocol implements RemoteAccess
{
  private static Logger logger;
  private static String logFile;

  protected final String username;
  protected final byte[] password;
  protected final String hostname;
  protected int timeout;
  protected boolean session;

  protected BaseProtocol(String username, byte[] password, String hostname)
  {
    this.username = username;
    this.password = password;
    this.hostname = hostname;
  }

  public static void setLogger(Logger l)
  {
    logger = l;
  }

  /**
   * Only the file name is kept, and it is only quoted in one log line. The messages, trace and
   * level arguments are ignored and no file is opened, so output still reaches only a Logger given
   * to setLogger, and is dropped while none is set.
   */
  public static void startLogging(boolean messages, boolean trace, int level, String file)
  {
    logFile = file;
    log("logging to " + file);
  }

  protected static void log(String message)
  {
    if (logger != null) logger.log(message);
  }

  protected ConnectException refused()
  {
    return new ConnectException(getClass().getSimpleName() + " to " + hostname + " is not available here");
  }

  public OperatingSystem getOS() throws ConnectException, RemoteAccessAuthException { throw refused(); }
  public boolean inSession() { return session; }
  public void beginSession() throws ConnectException, RemoteAccessAuthException { throw refused(); }
  public void endSession() { session = false; }
  public void setTimeout(int ms) { timeout = ms; }
  public boolean exists(String path) throws ConnectException { throw refused(); }
  public String getTempDir() throws ConnectException { throw refused(); }
  public void setCurrentDirectory(String dir) throws ConnectException, FileNotFoundException { throw refused(); }
  public ConvertingWriter getFileWriter(String file, boolean append) throws IOException { throw refused(); }
  public ConvertingWriter getFileWriter(String file, CharsetEncoder encoder, String lineSep, boolean append)
      throws IOException { throw refused(); }
  public Reader getFileReader(String file) throws IOException { throw refused(); }
  public Reader getFileReader(String file, CharsetDecoder decoder, String lineSep) throws IOException { throw refused(); }
  public void chmod(String path, String mode) throws IOException { throw refused(); }
  public ProgramOutput run(String cmd) throws ConnectException, FileNotFoundException { return run(cmd, timeout); }
  public ProgramOutput run(String cmd, int timeoutMs) throws ConnectException, FileNotFoundException { throw refused(); }
  public void rm(String path, boolean recursive, boolean force) throws IOException { throw refused(); }
  public void mkDir(String dir) throws IOException { throw refused(); }
  public void mkDirs(String dir) throws IOException { throw refused(); }
  public String mkRandomDirectory(String parent) throws IOException { throw refused(); }
  public FileInfo[] listFiles(String dir) throws ConnectException, FileNotFoundException { throw refused(); }
  public long getFreeSpace(String path) throws IOException { throw refused(); }
  public boolean isPrivilegedLogin(String user) throws ConnectException { throw refused(); }
  public String getLineSeparator() { return "\n"; }
  public String getHostname() { return hostname; }
  public String getUsername() { return username; }
  public byte[] getPassword() { return password; }
}
