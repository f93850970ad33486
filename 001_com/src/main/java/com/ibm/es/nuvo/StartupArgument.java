/*
 * Names the command-line flags as string constants and keeps a small table of flag descriptors,
 * each a name with counts of required and optional parameters. getArguments returns that shared
 * array itself, not a copy.
 */
package com.ibm.es.nuvo;

public class StartupArgument {
  // Command line arguments
  public static final String TraceArg = "-trace";
  public static final String StatusArg = "-status";
  /**
   * Startup matches this flag by prefix and takes the text after the first equals sign, so
   * -locale=es yields the locale es. The other flags it checks must match an argument exactly,
   * ignoring case.
   */
  public static final String LocaleArg = "-locale";
  public static final String monitorQueuesArg = "-monitorQueues";
  public static final String containerArg = "-container";
  public static final String HelpArg = "-?";
  public static final String HelpArg2 = "?";
  public static final String testModePrefixArg = "-testMode=";
  public static final String testModeNoIndexArg = "noIndex";
  public static final String testModeReturnImmediatelyArg = "returnImmediatly";

  /**
   * The table has only four descriptors, trace, status and both help forms, each taking no
   * parameters. The locale, queue-monitor and container flags have no entry here.
   */
  private static StartupArgument[] args = { new StartupArgument(TraceArg, 0, 0),
                                           new StartupArgument(StatusArg, 0, 0),
                                           new StartupArgument(HelpArg, 0, 0),
                                           new StartupArgument(HelpArg2, 0, 0)};

  public static StartupArgument[] getArguments() {
    return args;
  }

  private String name = null;
  private int numRequiredParams = 0;
  private int numOptionalParams = 0;

  public StartupArgument(String name, int numRequiredParams, int numOptionalParams) {
    this.name = name;
    this.numRequiredParams = numRequiredParams;
    this.numOptionalParams = numOptionalParams;
  }

  public String getName() {
    return name;
  }

  public int getNumOptionalParams() {
    return numOptionalParams;
  }

  public int getNumRequiredParams() {
    return numRequiredParams;
  }
}
