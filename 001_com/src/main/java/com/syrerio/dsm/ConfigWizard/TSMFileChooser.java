package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;

import java.io.File;

import javax.swing.JFileChooser;

/**
 * Directory chooser for the instance's directories: it starts in the instance user's home
 * directory (when a user is given) and shows hidden directories too.
 */
public class TSMFileChooser extends JFileChooser
{
  private static final long serialVersionUID = 1L;

  public TSMFileChooser(String userid, String root)
  {
    super(root == null || root.length() == 0 ? null : root);
    setFileHidingEnabled(false);
    if (userid != null && userid.length() > 0 && ServerDB.getInstance() != null)
    {
      String home = ServerDB.getInstance().getUserHomeDir(userid);
      if (home != null && home.length() > 0 && new File(home).isDirectory())
        setCurrentDirectory(new File(home));
    }
  }
}
