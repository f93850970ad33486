// Stand-in for the installer host's base type of custom code actions (plain).
package com.zerog.ia.api.pub;

public abstract class CustomCodeAction
{
  public abstract void install(InstallerProxy ip);

  public abstract void uninstall(UninstallerProxy up);

  public abstract String getInstallStatusMessage();

  public abstract String getUninstallStatusMessage();

  public long getEstimatedTimeToInstall(InstallerProxy ip)
  {
    return 0;
  }
}
