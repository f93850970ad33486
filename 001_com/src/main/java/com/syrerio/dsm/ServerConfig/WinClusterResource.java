package com.syrerio.dsm.ServerConfig;

/** A resource of a Windows failover cluster group: its name and resource type. */
public class WinClusterResource
{
  private final String resourceName;
  private final String resourceType;

  public WinClusterResource(String resourceName, String resourceType)
  {
    this.resourceName = resourceName;
    this.resourceType = resourceType;
  }

  public String getResourceName()
  {
    return resourceName;
  }

  public String getResourceType()
  {
    return resourceType;
  }

  public String toString()
  {
    return resourceName;
  }
}
