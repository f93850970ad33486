// Stand-in for the installer host's proxy handed to console actions (plain: shares the variables).
package com.zerog.ia.api.pub;

public class CustomCodeConsoleProxy extends InstallerProxy
{
  public CustomCodeConsoleProxy(InstallerProxy ip)
  {
    super(ip.variables, ip.messages);
  }
}
