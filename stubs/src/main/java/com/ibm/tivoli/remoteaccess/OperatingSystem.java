// Stand-in for the maker's remote-execution library: the operating system of a session's machine.
package com.ibm.tivoli.remoteaccess;

public class OperatingSystem
{
  private final OSResourceType type;
  private final char separator;

  public OperatingSystem(OSResourceType type, char separator)
  {
    this.type = type;
    this.separator = separator;
  }

  public OSResourceType getOSResourceType()
  {
    return type;
  }

  public char getSeparator()
  {
    return separator;
  }
}
