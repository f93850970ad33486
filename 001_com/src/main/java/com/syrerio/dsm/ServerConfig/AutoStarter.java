package com.syrerio.dsm.ServerConfig;

/**
 * Makes the server instance start with the machine (add) or stop doing so (remove).
 */
public interface AutoStarter
{
  boolean add();

  boolean remove();

  String getErrorString();
}
