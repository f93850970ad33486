// Stand-in for the installer host's base type of console actions (plain).
package com.zerog.ia.api.pub;

public abstract class CustomCodeConsoleAction
{
  protected static CustomCodeConsoleProxy consoleProxy;

  /** The host hands its console proxy to every console action. */
  public static void setConsoleProxy(CustomCodeConsoleProxy proxy)
  {
    consoleProxy = proxy;
  }

  public abstract void executeConsoleAction() throws PreviousRequestException;

  public abstract String getTitle();
}
