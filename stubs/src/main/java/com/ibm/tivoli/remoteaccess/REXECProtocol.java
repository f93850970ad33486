// Stand-in for the maker's remote-execution library: the REXEC protocol to another machine
// (plain: no other machine is reached here, so each call is refused).
package com.ibm.tivoli.remoteaccess;

public class REXECProtocol extends UNIXProtocol
{
  public REXECProtocol(String username, byte[] password, String hostname)
  {
    super(username, password, hostname);
  }
}
