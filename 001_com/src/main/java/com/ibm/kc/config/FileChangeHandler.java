package com.ibm.kc.config;

import java.io.File;

/**
 * Told when the file it observes appears, is deleted or is modified.
 */
public interface FileChangeHandler {
  public void fileAdded(File file);

  public void fileDeleted(File file);

  public void fileModified(File file);

  /** The file to observe now, or null for none. */
  public File getObservingFile();
}
