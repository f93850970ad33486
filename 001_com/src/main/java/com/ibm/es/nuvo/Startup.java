package com.ibm.es.nuvo;

import com.ibm.ecmts.client.api.GeneralClientException;
import com.ibm.ecmts.common.config.api.CFG;
import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.inyo.common.CustomServiceManager;
import com.ibm.es.nuvo.inyo.util.InyoConstants;
import com.ibm.es.nuvo.inyo.util.InyoUtil;
import com.ibm.es.nuvo.inyo.util.OOMEHandler;
import com.ibm.es.nuvo.inyo.util.OOMEShutDown;
import com.ibm.es.nuvo.logging.LogFileModifiedTimeUpdater;
import com.ibm.es.nuvo.logging.LogManagerLoader;
import com.ibm.es.nuvo.search.QueryMonitor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.Locale;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the starting point. Everything stems from here
 * 
 */

public class Startup {
  // Logger stuff
  private static String s_className = (Startup.class).getName();
  private static final Logger s_logger = Logger.getLogger(s_className);

  public static FileLock globalConfigFileLock = null;
  public static File globalConfigFile = null;

  public static java.nio.channels.FileChannel globalConfigChannel = null;
  public static java.util.Locale locale = null;

  public static final String globalConfigFileLockExtension = ".lock";

  /**
   * Order matters: logging starts first, then flags are read, the locale is set, the config
   * directory is locked, and only then is the system initialized.
   */
  public static void main(String args[]) {
    String globalConfigPath = null;

    // Before we do ANYTHING, set the path for the log file and start the logging mechanism.
    // args[0] is the global config path; otherwise the default path is used.
    if (args.length == 0) {
      globalConfigPath = "config/configuration.xml";
    } else {
      globalConfigPath = args[0];
    }
    // Logging is loaded before anything else so that every later failure, including a missing
    // config, can be logged.
    LogManagerLoader.getInstance().load(globalConfigPath, false);

    // The args are copied into a mutable list so that doesArgExist can remove each flag it
    // matches.
    Vector<String> argVector = new Vector<String>();
    for (int i = 0; i < args.length; i++) {
      argVector.add(args[i]);
    }
    // Flags match exactly, ignoring case, and only the first occurrence of each is removed.
    boolean traceOn = doesArgExist(StartupArgument.TraceArg, argVector, true);
    boolean sendStatus = doesArgExist(StartupArgument.StatusArg, argVector, true);
    // This must run before any message is printed, because every message below is formatted with
    // this locale.
    setLocale(argVector);
    boolean monitorQueuesArg = doesArgExist(StartupArgument.monitorQueuesArg, argVector, true);
    boolean container = doesArgExist(StartupArgument.containerArg, argVector, true);
    // Configure manager
    try {
      File f = new File(globalConfigPath);
      if (!f.exists()) {
        Message msg = new Message("G0045E.GLOBAL_CONFIG_FILE_MISSING", f.getAbsolutePath());
        System.err.println(msg.getFormattedTextWithDisplayKey(locale));
        return;
      }
      // The absolute path is used both for the lock file and for initialize, so the working
      // directory no longer matters.
      globalConfigPath = f.getAbsolutePath();

      globalConfigFile = new File(globalConfigPath + globalConfigFileLockExtension);
      // The channel is kept open in a static field, because closing it releases the lock.
      globalConfigChannel = new RandomAccessFile(globalConfigFile, "rw").getChannel();

      try {
        // tryLock does not block. It returns null when another process already holds the lock on
        // this file.
        globalConfigFileLock = globalConfigChannel.tryLock();
        if (null == globalConfigFileLock) {
          Message msg =
              new Message("G0120E.CONFIG_DIR_ALREADY_USED_BY_RUNNING_SERVER", globalConfigPath);
          System.err.println(msg.getFormattedTextWithDisplayKey(locale));
          msg = new Message("G0044E.WHITNEY_STARTUP_FAILED");
          System.err.println(msg.getFormattedTextWithDisplayKey(locale));
          return;
        }
        // Register a shutdown hook to delete the lock file & there by release the lock
        // in the event the java process crashes
        shutdownCleanupThread(locale);
      } catch (OverlappingFileLockException e) {
        Message msg =
            new Message("G0120E.CONFIG_DIR_ALREADY_USED_BY_RUNNING_SERVER", globalConfigPath);
        System.err.println(msg.getFormattedTextWithDisplayKey(locale));
        msg = new Message("G0044E.WHITNEY_STARTUP_FAILED");
        System.err.println(msg.getFormattedTextWithDisplayKey(locale));
        return;
      }
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // Initialize Nuvo
    GlobalSystem globalSystem = GlobalSystem.getSingleInstance();
    CustomServiceManager servMgr = null;
    try {
      // Initialization only starts once the lock is held.
      servMgr =
          globalSystem.initialize(globalConfigPath, traceOn, true, sendStatus, monitorQueuesArg,
              locale);

      // on Windows start the log file modified time updater to support log retention by time
      // limits
      if (InyoUtil.isWindows()) {
        new LogFileModifiedTimeUpdater(CFG.System().getLogFileTimestampRefreshInterval());
      }

      // start the oome handler
      new OOMEHandler(CFG.System().getRequiredMinimumFreeHeapSpaceMB(), new OOMEShutDown())
          .listen();} catch (Throwable e) {
      Message msg = new Message("G0335E.STARTUP_FAILED");
      String formattedText = msg.getFormattedTextWithDisplayKey(locale);
      System.out.println(formattedText);
      System.out.println("Exception: " + ExtendedException.getFormattedText(e, false));
      System.out.flush();

      if (s_logger != null) {
        ExtendedException ee2 = new ExtendedException(
            new Message("G0044E.WHITNEY_STARTUP_FAILED"), e);
        if (e instanceof GeneralClientException) {
          s_logger.log(Level.SEVERE, e.getMessage());
        }
        s_logger.log(Level.SEVERE, ee2.getFormattedText(true));
      }
      // System.exit runs the shutdown hook, which releases the lock and deletes the lock file.
      System.exit(4);
    }

    QueryMonitor.startMonitor();

    // In container mode the main thread stays alive, checking every 5 seconds while the manager
    // runs. Interrupts are ignored. The loop always sleeps at least once, even when servMgr is
    // null.
    if (container) {
      do {
        try {
          Thread.sleep(5000);
        } catch (InterruptedException e) {
          ;
        }
      } while (servMgr != null && servMgr.isRunning());
    }
  }

  /**
   * Returns the index of the first case-insensitive exact match, or -1.
   */
  private static int getArgIndex(String argName, Vector<String> argVector) {
    int foundAt = -1;
    for (int i = 0; i < argVector.size() && foundAt < 0; i++) {
      if (argName.equalsIgnoreCase(argVector.get(i))) {
        foundAt = i;
      }
    }
    return foundAt;
  }

  /**
   * Matches by case-sensitive prefix, unlike the other flags. When several -locale args are given,
   * the last one wins. Locale args are not removed from the list.
   */
  private static void setLocale(Vector<String> argVector) {
    // StartupArgument.LocaleArg is "-locale"
    for (int i = 0; i < argVector.size(); i++) {
      if (argVector.get(i).startsWith(StartupArgument.LocaleArg)) {
        // format is "-locale=en" or "-locale=es"
        locale = new java.util.Locale(argVector.get(i).substring(
            argVector.get(i).indexOf("=") + 1));
      }
    }

    // If no locale, use the default.
    if (locale == null) {
      locale = java.util.Locale.getDefault();
    }
  }

  /**
   * Determine if an argument exists. Search argVector for instances of argName. If found, return
   * true and, if removeFromList is set, remove the arg element.
   */
  private static boolean doesArgExist(String argName, Vector<String> argVector,
      boolean removeFromList) {
    boolean exist = false;

    int argIndex = getArgIndex(argName, argVector);
    exist = (argIndex >= 0);
    if (removeFromList && exist) {
      argVector.removeElementAt(argIndex);
    }

    return exist;
  }

  /**
   * Register a shutdown hook to clean up the lock file, in the case where the java process is
   * stopped.
   * 
   * @param locale locale used for the error output
   */
  private static void shutdownCleanupThread(final java.util.Locale locale) {
    Runtime.getRuntime().addShutdownHook(new Thread() {
      @Override
      public void run() {
        try {
          if (null != globalConfigFileLock) {
            globalConfigFileLock.release();
            if (null != globalConfigChannel) {
              globalConfigChannel.close();
            }
            if (null != globalConfigFile) {
              globalConfigFile.delete();
            }
          }
        } catch (ClosedChannelException e1) {
          // ignore
        } catch (IOException e1) {
          Message msg =
              new Message("D0106E.COULD_NOT_UNLOCK_FILE", globalConfigFile.getAbsolutePath());
          msg.addArgument(e1.getMessage());
          s_logger.log(Level.SEVERE, msg.getFormattedTextWithDisplayKey(InyoConstants.LOG_LOCALE));
          System.err.println(msg.getFormattedTextWithDisplayKey(locale));
        }
      }
    });
  }
}
