// Stand-in for the maker's remote-execution library: one session on a (local or remote) machine
// that runs commands and handles files there. Only LocalUNIXProtocol does the work for real.
package com.ibm.tivoli.remoteaccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.net.ConnectException;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;

public interface RemoteAccess
{
  OperatingSystem getOS() throws ConnectException, RemoteAccessAuthException;

  boolean inSession();

  void beginSession() throws ConnectException, RemoteAccessAuthException;

  void endSession();

  void setTimeout(int ms);

  boolean exists(String path) throws ConnectException;

  String getTempDir() throws ConnectException;

  void setCurrentDirectory(String dir) throws ConnectException, FileNotFoundException;

  ConvertingWriter getFileWriter(String file, boolean append) throws IOException;

  ConvertingWriter getFileWriter(String file, CharsetEncoder encoder, String lineSep, boolean append)
      throws IOException;

  Reader getFileReader(String file) throws IOException;

  Reader getFileReader(String file, CharsetDecoder decoder, String lineSep) throws IOException;

  void chmod(String path, String mode) throws IOException;

  ProgramOutput run(String cmd) throws ConnectException, FileNotFoundException;

  ProgramOutput run(String cmd, int timeoutMs) throws ConnectException, FileNotFoundException;

  void rm(String path, boolean recursive, boolean force) throws IOException;

  void mkDir(String dir) throws IOException;

  void mkDirs(String dir) throws IOException;

  String mkRandomDirectory(String parent) throws IOException;

  FileInfo[] listFiles(String dir) throws ConnectException, FileNotFoundException;

  /** Free space of the file system holding the path, in KB. */
  long getFreeSpace(String path) throws IOException;

  boolean isPrivilegedLogin(String user) throws ConnectException;

  String getLineSeparator();

  String getHostname();

  String getUsername();

  byte[] getPassword();
}
