// Stand-in for the maker's remote-execution library: the Windows protocol to this machine
// (plain: this machine is no Windows machine, so each call is refused).
package com.ibm.tivoli.remoteaccess;

public class LocalWindowsProtocol extends WindowsProtocol
{
  public LocalWindowsProtocol()
  {
    super(null, null, "localhost");
  }
}
