// Stand-in for the maker's ORB runtime version class (com.ibm.rmi.util.Version), which
// com.ibm.tools.rmic.iiop.Version probes. There is no such runtime here: it reports the build level
// and major version given by the system properties rmi.buildLevel and rmi.versionMajor (a number
// such as 0x1800); unset, "unknown" and 0.
package com.ibm.rmi.util;

public class Version {
  public static String getBuildLevel() {
    return System.getProperty("rmi.buildLevel", "unknown");
  }

  public static short getVersionMajor() {
    return Short.decode(System.getProperty("rmi.versionMajor", "0"));
  }
}
