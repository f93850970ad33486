package com.ibm.cic.agent.nativeFixup;

/**
 * Plays the installer's part: runs the agent hook on the folder given (the one holding
 * config.ini).
 */
public class FixupAgentExample {
  public static void main(String[] args) throws Exception {
    new FixupAgent().run(args);
    System.out.println("Rewrote " + new java.io.File(args[0], "config.ini"));
  }
}
