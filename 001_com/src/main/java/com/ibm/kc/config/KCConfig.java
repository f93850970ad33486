package com.ibm.kc.config;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Settings (system properties, see KCProperties) and the watch on them and on files: every
 * WATCH_PERIOD_MS a daemon timer tells the listeners of settings whose value changed, and the
 * file handlers of files that appeared, went or were modified.
 */
public final class KCConfig {
  private static final long WATCH_PERIOD_MS = 2000;

  /** Each listener with the values it last saw, by setting NAME. */
  private static final Map<KCPropertiesChangeListener, Map<String, String>> listeners =
      new HashMap<KCPropertiesChangeListener, Map<String, String>>();
  /** Each handler with the file it last saw (null for none) and that file's modified time. */
  private static final Map<FileChangeHandler, Object[]> handlers =
      new HashMap<FileChangeHandler, Object[]>();
  private static Timer watcher = null;

  private KCConfig() {
  }

  public static File getAsFile(KCProperties property) {
    String path = System.getProperty(property.NAME, property.DEFAULT);
    return path == null || path.isEmpty() ? null : new File(path);
  }

  public static synchronized void addKCPropertiesChangeListener(
      KCPropertiesChangeListener listener) {
    Map<String, String> seen = new HashMap<String, String>();
    for (String name : listener.getKCProperties()) {
      seen.put(name, System.getProperty(name));
    }
    listeners.put(listener, seen);
    startWatching();
  }

  /** Observes the handler's file; a file that exists already is reported as added at once. */
  public static void addFileChangeHandler(FileChangeHandler handler) {
    File file = handler.getObservingFile();
    boolean exists = file != null && file.exists();
    synchronized (KCConfig.class) {
      handlers.put(handler, new Object[] { exists ? file : null, exists ? file.lastModified() : 0L });
      startWatching();
    }
    if (exists) {
      handler.fileAdded(file);
    }
  }

  public static synchronized void removeFileChangeHandler(FileChangeHandler handler) {
    handlers.remove(handler);
  }

  private static void startWatching() {
    if (watcher == null) {
      watcher = new Timer("KCConfig watcher", true);
      watcher.schedule(new TimerTask() {
        @Override
        public void run() {
          checkProperties();
          checkFiles();
        }
      }, WATCH_PERIOD_MS, WATCH_PERIOD_MS);
    }
  }

  private static void checkProperties() {
    List<Map.Entry<KCPropertiesChangeListener, String>> changed =
        new ArrayList<Map.Entry<KCPropertiesChangeListener, String>>();
    synchronized (KCConfig.class) {
      for (Map.Entry<KCPropertiesChangeListener, Map<String, String>> e : listeners.entrySet()) {
        for (Map.Entry<String, String> seen : e.getValue().entrySet()) {
          String now = System.getProperty(seen.getKey());
          if (!Objects.equals(now, seen.getValue())) {
            seen.setValue(now);
            changed.add(new AbstractMap.SimpleEntry<KCPropertiesChangeListener, String>(
                e.getKey(), seen.getKey()));
          }
        }
      }
    }
    for (Map.Entry<KCPropertiesChangeListener, String> e : changed) {
      e.getKey().propertyChanged(e.getValue());
    }
  }

  private static void checkFiles() {
    Map<FileChangeHandler, Object[]> current;
    synchronized (KCConfig.class) {
      current = new HashMap<FileChangeHandler, Object[]>(handlers);
    }
    for (Map.Entry<FileChangeHandler, Object[]> e : current.entrySet()) {
      FileChangeHandler handler = e.getKey();
      File seen = (File) e.getValue()[0];
      long seenModified = (Long) e.getValue()[1];
      File file = handler.getObservingFile();
      if (file != null && !file.exists()) {
        file = null;
      }
      long modified = file == null ? 0L : file.lastModified();
      e.getValue()[0] = file;
      e.getValue()[1] = modified;
      if (seen != null && (file == null || !file.equals(seen))) {
        handler.fileDeleted(seen);
      }
      if (file != null && !file.equals(seen)) {
        handler.fileAdded(file);
      } else if (file != null && modified != seenModified) {
        handler.fileModified(file);
      }
    }
  }
}
