// Stand-in for the maker's remote-execution library: the base of the UNIX protocols, with the
// environment that commands of the session run with.
package com.ibm.tivoli.remoteaccess;

import java.util.HashMap;
import java.util.Map;

public abstract class UNIXProtocol extends BaseProtocol
{
  protected final Map<String, String> env = new HashMap<>();

  protected UNIXProtocol(String username, byte[] password, String hostname)
  {
    super(username, password, hostname);
  }

  public void setEnv(String name, String value)
  {
    env.put(name, value);
  }

  public String getEnvValue(String name)
  {
    return env.containsKey(name) ? env.get(name) : System.getenv(name);
  }
}
