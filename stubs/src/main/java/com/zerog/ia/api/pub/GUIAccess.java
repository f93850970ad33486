// Stand-in for the installer host's GUI service (plain: the wizard frame and its buttons).
package com.zerog.ia.api.pub;

import java.awt.Frame;

public interface GUIAccess
{
  void setNextButtonEnabled(boolean enabled);

  void setPreviousButtonEnabled(boolean enabled);

  Frame getFrame();
}
