// Stand-in for the installer host's base type of custom code panels (plain).
package com.zerog.ia.api.pub;

import javax.swing.JPanel;

public abstract class CustomCodePanel extends JPanel
{
  private static final long serialVersionUID = 1L;

  public abstract boolean setupUI(CustomCodePanelProxy proxy);

  public void panelIsDisplayed()
  {
  }

  public boolean okToContinue()
  {
    return true;
  }

  public String getTitle()
  {
    return null;
  }
}
