// Stand-in for the maker's remote-execution library: the Windows protocol, with registry and
// service calls (plain: no Windows machine is reached here, so each call is refused).
package com.ibm.tivoli.remoteaccess;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

public class WindowsProtocol extends BaseProtocol
{
  protected final Map<String, String> env = new HashMap<>();

  public WindowsProtocol(String username, byte[] password, String hostname)
  {
    super(username, password, hostname);
  }

  public void setEnv(String name, String value) { env.put(name, value); }
  public String getEnvValue(String name) { return env.get(name); }
  public String getEnvValueUser(String name) { return env.get(name); }
  public String getSystemRoot() throws ConnectException { throw refused(); }
  public String getRegistryKeyString(String key) throws ConnectException { throw refused(); }
  public byte[] getRegistryKeyBin(String key) throws ConnectException { throw refused(); }
  public boolean registryKeyExists(String key) throws ConnectException { throw refused(); }
  public ProgramOutput run(String cmd, String dir, int timeoutMs, boolean a, boolean b)
      throws ConnectException, FileNotFoundException { throw refused(); }
  public WindowsService getService(String name) throws ConnectException { throw refused(); }
  public void serviceControl(String name, int control) throws ConnectException { throw refused(); }
  public void serviceCreate(String name, String display, int type, int start, int error, String path)
      throws ConnectException { throw refused(); }
  public void serviceModify(WindowsService service) throws ConnectException { throw refused(); }
  public void rename(String from, String to) throws IOException { throw refused(); }
}
