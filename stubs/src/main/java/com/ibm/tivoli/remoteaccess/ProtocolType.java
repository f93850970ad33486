// Stand-in for the maker's remote-execution library: the protocols a session can use.
package com.ibm.tivoli.remoteaccess;

public enum ProtocolType
{
  LocalWindowsProtocol, WindowsProtocol, SSHProtocol, RSHProtocol, REXECProtocol
}
