package com.ibm.es.nuvo.logging;

import com.ibm.ecmts.common.config.api.CFG;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Windows keeps the modified time of a file that is open for writing unchanged, so log retention
 * by age would remove live logs. This sets the modified time of the log files in the log path to
 * now, every refresh interval (seconds).
 */
public class LogFileModifiedTimeUpdater {
  public LogFileModifiedTimeUpdater(int refreshIntervalSeconds) {
    if (refreshIntervalSeconds <= 0) {
      return;
    }
    final File logDir = new File(CFG.System().getLogPath());
    long period = refreshIntervalSeconds * 1000L;
    new Timer("LogFileModifiedTimeUpdater", true).schedule(new TimerTask() {
      @Override
      public void run() {
        File[] logs = logDir.listFiles((d, name) -> name.endsWith(".log"));
        if (logs != null) {
          long now = System.currentTimeMillis();
          for (File log : logs) {
            log.setLastModified(now);
          }
        }
      }
    }, period, period);
  }
}
