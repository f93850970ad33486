// Stand-in for the maker's remote-execution library: the result of a command run in a session.
package com.ibm.tivoli.remoteaccess;

public class ProgramOutput
{
  private final String commandLine;
  private final int returnCode;
  private final String stdout;
  private final String stderr;

  public ProgramOutput(String commandLine, int returnCode, String stdout, String stderr)
  {
    this.commandLine = commandLine;
    this.returnCode = returnCode;
    this.stdout = stdout;
    this.stderr = stderr;
  }

  public String getCommandLine() { return commandLine; }
  public int getReturnCode()     { return returnCode; }
  public String getStdout()      { return stdout; }
  public String getStderr()      { return stderr; }
}
