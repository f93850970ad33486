package com.ibm.es.nuvo.inyo.util;

import java.lang.management.ManagementFactory;
import java.lang.management.MemoryNotificationInfo;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Logger;

import javax.management.NotificationEmitter;

/**
 * Watches the heap: when, after a garbage collection, a heap pool has less than the required
 * free space left, the shutdown action runs (once).
 */
public class OOMEHandler {
  private static final Logger s_logger = Logger.getLogger(OOMEHandler.class.getName());

  private final long requiredFreeBytes;
  private final Runnable shutdown;
  private final AtomicBoolean fired = new AtomicBoolean(false);

  public OOMEHandler(int requiredMinimumFreeHeapSpaceMB, OOMEShutDown shutdown) {
    this.requiredFreeBytes = requiredMinimumFreeHeapSpaceMB * 1024L * 1024L;
    this.shutdown = shutdown;
  }

  /**
   * Sets the collection usage threshold of each heap pool to its maximum less the required free
   * space. A zero requirement, or a pool without a maximum, is not watched.
   */
  public void listen() {
    if (requiredFreeBytes <= 0) {
      return;
    }
    for (MemoryPoolMXBean pool : ManagementFactory.getMemoryPoolMXBeans()) {
      long max = pool.getUsage().getMax();
      if (pool.getType() == MemoryType.HEAP && pool.isCollectionUsageThresholdSupported()
          && max > requiredFreeBytes) {
        pool.setCollectionUsageThreshold(max - requiredFreeBytes);
      }
    }
    ((NotificationEmitter) ManagementFactory.getMemoryMXBean()).addNotificationListener(
        (notification, handback) -> {
          if (MemoryNotificationInfo.MEMORY_COLLECTION_THRESHOLD_EXCEEDED
              .equals(notification.getType()) && fired.compareAndSet(false, true)) {
            s_logger.severe("Free heap space below " + (requiredFreeBytes >> 20) + " MB");
            shutdown.run();
          }
        }, null, null);
  }
}
