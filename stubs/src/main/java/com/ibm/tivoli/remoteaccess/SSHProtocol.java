// Stand-in for the maker's remote-execution library: the SSH protocol to another machine
// (plain: no other machine is reached here, so each call is refused).
package com.ibm.tivoli.remoteaccess;

public class SSHProtocol extends UNIXProtocol
{
  public SSHProtocol(String username, byte[] password, String hostname)
  {
    super(username, password, hostname);
  }
}
