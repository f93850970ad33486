// Stand-in for the maker's remote-execution library: the RSH protocol to another machine
// (plain: no other machine is reached here, so each call is refused).
package com.ibm.tivoli.remoteaccess;

public class RSHProtocol extends UNIXProtocol
{
  public RSHProtocol(String username, String hostname)
  {
    super(username, null, hostname);
  }
}
