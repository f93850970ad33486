// Stand-in for the maker's remote-execution library: a Windows service (plain).
package com.ibm.tivoli.remoteaccess;

public class WindowsService
{
  private String displayName;
  private String path;
  private int type;
  private WindowsServiceState state = WindowsServiceState.unknown;

  public WindowsServiceState getState()      { return state; }
  public void setDisplayName(String name)    { displayName = name; }
  public void setPath(String path)           { this.path = path; }
  public void setType(int type)              { this.type = type; }
}
