package com.syrerio.dsm.ServerConfig;

/**
 * Receives the progress of a long-running configuration step (format, cluster setup, ...):
 * named events with their return code, and free text output.
 */
public interface StatusNotifier
{
  void signalEvent(String event, int rc, String... args);

  void addMessage(String newMsg);
}
