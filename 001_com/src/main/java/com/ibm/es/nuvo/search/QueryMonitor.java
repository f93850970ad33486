package com.ibm.es.nuvo.search;

import java.util.logging.Logger;

/**
 * Monitor of running queries. This build holds no search service, so there are no queries to
 * watch: starting the monitor only records that it runs.
 */
public class QueryMonitor {
  private static final Logger s_logger = Logger.getLogger(QueryMonitor.class.getName());
  private static boolean started = false;

  public static synchronized void startMonitor() {
    if (!started) {
      started = true;
      s_logger.fine("Query monitor started (no search service in this build)");
    }
  }
}
