package com.syrerio.dsm.ServerConfig;

/** A resource group of a Windows failover cluster. */
public class WinClusterGroup
{
  private final String groupName;

  public WinClusterGroup(String groupName)
  {
    this.groupName = groupName;
  }

  public String getGroupName()
  {
    return groupName;
  }

  public String toString()
  {
    return groupName;
  }
}
