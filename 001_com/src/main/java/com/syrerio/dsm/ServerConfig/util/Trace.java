package com.syrerio.dsm.ServerConfig.util;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Trace of the configuration wizards. Each line names the time, thread, class, method and
 * message. initFile sends the trace to a file; until then (and after initWebSphere, when the
 * code runs inside a hosting server) it goes to standard error.
 */
public class Trace
{
  /** Trace component of the server configuration code. */
  public static final int CONFIG = 1;

  private static PrintWriter out = new PrintWriter(System.err, true);

  public void initFile(String fileName)
  {
    try
    {
      setOut(new PrintWriter(new FileWriter(fileName, true), true));
    }
    catch (IOException e)
    {
      System.err.println("Cannot open trace file " + fileName + ": " + e);
    }
  }

  public void initWebSphere()
  {
    setOut(new PrintWriter(System.err, true));
  }

  private static synchronized void setOut(PrintWriter w)
  {
    out = w;
  }

  private static String name(Object cls)
  {
    if (cls == null) return "";
    return cls instanceof String ? (String) cls : cls.getClass().getName();
  }

  public static synchronized void trPrintf(int component, Object cls, String method, String message)
  {
    out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " ["
        + Thread.currentThread().getName() + "] " + name(cls) + "." + method + ": " + message);
  }

  public static void trEntry(int component, Object cls, String method)
  {
    trPrintf(component, cls, method, "entry");
  }

  public static void trEntry(int component, Object cls, String method, String message)
  {
    trPrintf(component, cls, method, "entry: " + message);
  }

  public static void trExit(int component, Object cls, String method)
  {
    trPrintf(component, cls, method, "exit");
  }

  public static void trExit(int component, Object cls, String method, String message)
  {
    trPrintf(component, cls, method, "exit: " + message);
  }

  /** First failure data capture of a failure without an exception. */
  public static void trFFDC(int component, Object cls, String method, String message)
  {
    trPrintf(component, cls, method, "failure: " + message);
  }

  /** First failure data capture: the exception and its stack. */
  public static synchronized void trFFDC(int component, Object cls, String method, Throwable t)
  {
    trPrintf(component, cls, method, "exception: " + t);
    t.printStackTrace(out);
  }
}
