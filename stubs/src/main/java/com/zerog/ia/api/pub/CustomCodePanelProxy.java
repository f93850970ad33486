// Stand-in for the installer host's proxy handed to custom code panels (plain: shares the
// variables, and hands out the host's GUI access service).
package com.zerog.ia.api.pub;

public class CustomCodePanelProxy extends InstallerProxy
{
  private final GUIAccess gui;

  public CustomCodePanelProxy(InstallerProxy ip, GUIAccess gui)
  {
    super(ip.variables, ip.messages);
    this.gui = gui;
  }

  public Object getService(Class<?> type)
  {
    return type.isInstance(gui) ? gui : null;
  }
}
