package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JTextArea;

/**
 * Base of the wizard panels. setupUI takes the installer's proxy and GUI access, loads the
 * panel's texts (SetLabels) and then builds the panel (initialize); commonInit gives every panel
 * the same layout, look and description.
 */
public abstract class CommonPanel extends CustomCodePanel
{
  private static final long serialVersionUID = 1L;

  protected ServerDB sdb = null;
  protected CustomCodePanelProxy proxy = null;
  protected GUIAccess gui = null;
  protected Font font = new Font("Dialog", Font.PLAIN, 12);
  protected Color background = Color.white;
  protected String PanelTitle = null;

  /** Loads the panel title and the texts initialize uses. */
  protected abstract void SetLabels();

  /** Builds the panel's components. */
  protected abstract void initialize();

  @Override
  public boolean setupUI(CustomCodePanelProxy customCodePanelProxy)
  {
    proxy = customCodePanelProxy;
    gui = (GUIAccess) proxy.getService(GUIAccess.class);
    sdb = ServerDB.getInstance();
    removeAll();
    SetLabels();
    initialize();
    return true;
  }

  /** Stacks the panel's rows top down under the description. */
  protected void commonInit(String desc)
  {
    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBackground(background);
    setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    if (desc != null)
    {
      JTextArea jDesc = new JTextArea(desc);
      jDesc.setFont(font);
      jDesc.setBackground(background);
      jDesc.setEditable(false);
      jDesc.setLineWrap(true);
      jDesc.setWrapStyleWord(true);
      add(jDesc);
    }
  }

  @Override
  public String getTitle()
  {
    return PanelTitle;
  }
}
