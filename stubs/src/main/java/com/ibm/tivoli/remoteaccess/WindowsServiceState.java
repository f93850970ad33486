// Stand-in for the maker's remote-execution library: states of a Windows service (plain).
package com.ibm.tivoli.remoteaccess;

public enum WindowsServiceState
{
  stopped, running, paused, unknown
}
