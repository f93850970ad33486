// Stand-in for the maker's remote-execution library: a session was refused its login.
package com.ibm.tivoli.remoteaccess;

public class RemoteAccessAuthException extends Exception
{
  private static final long serialVersionUID = 1L;

  public RemoteAccessAuthException(String msg)
  {
    super(msg);
  }
}
