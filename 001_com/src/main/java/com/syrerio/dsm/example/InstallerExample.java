package com.syrerio.dsm.example;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeAction;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.CustomCodePanel;
import com.zerog.ia.api.pub.CustomCodePanelProxy;
import com.zerog.ia.api.pub.GUIAccess;
import com.zerog.ia.api.pub.InstallerProxy;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

/**
 * Plays the installer's part for the configuration wizards' custom code: holds the installer
 * variables, runs CheckRoot first and then each step named, the way the installer does:
 * an action's install(), a panel's setupUI / panelIsDisplayed / okToContinue, a console action's
 * getTitle / executeConsoleAction. After each step it prints the variables the step set.
 *
 * Arguments, in order: variable files (*.properties, "@HERE@" in a value stands for the file's
 * directory), NAME=value variables, ui:value (the user's input on the next panel, see playUser),
 * dbdirs:dir,dir (the server's database directories) and step names (classes of
 * com.syrerio.dsm.ConfigWizard).
 */
public class InstallerExample implements GUIAccess
{
  private final InstallerProxy ip = new InstallerProxy();
  private boolean nextEnabled = true;
  private boolean previousEnabled = true;
  private JFrame frame = null;
  private final List<String> userInput = new ArrayList<>();

  public InstallerExample() throws IOException
  {
    Properties msgs = new Properties();
    try (InputStream in = InstallerExample.class.getResourceAsStream("/com/syrerio/dsm/ConfigWizard/messages.properties"))
    {
      msgs.load(in);
    }
    for (String key : msgs.stringPropertyNames())
      ip.setMessage(key, msgs.getProperty(key));
  }

  /** Queues the user's input for the next panel (see playUser). */
  public void userInput(String in)
  {
    userInput.add(in);
  }

  public InstallerProxy getProxy()
  {
    return ip;
  }

  public void setNextButtonEnabled(boolean enabled)     { nextEnabled = enabled; }
  public void setPreviousButtonEnabled(boolean enabled) { previousEnabled = enabled; }
  public Frame getFrame()                               { return frame; }

  public void loadVariables(String file) throws IOException
  {
    Properties p = new Properties();
    try (Reader r = new FileReader(file))
    {
      p.load(r);
    }
    String here = new File(file).getAbsoluteFile().getParent();
    for (String name : p.stringPropertyNames())
      ip.setVariable(name, p.getProperty(name).replace("@HERE@", here));
  }

  /** Runs one step; returns false when a panel refuses to continue. */
  public boolean run(String step) throws Exception
  {
    Object o = Class.forName(step.contains(".") ? step : "com.syrerio.dsm.ConfigWizard." + step)
        .getDeclaredConstructor().newInstance();
    Map<String, Object> before = new HashMap<>(ip.getVariables());
    boolean ok = true;
    System.out.println("== " + step);
    if (o instanceof CustomCodeAction)
    {
      ((CustomCodeAction) o).install(ip);
    }
    else if (o instanceof CustomCodePanel)
    {
      CustomCodePanel panel = (CustomCodePanel) o;
      panel.setupUI(new CustomCodePanelProxy(ip, this));
      if (!GraphicsEnvironment.isHeadless())
      {
        frame = new JFrame(panel.getTitle());
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
      }
      panel.panelIsDisplayed();
      playUser(panel);
      System.out.println("panel: " + panel.getTitle());
      ok = panel.okToContinue();
      System.out.println("okToContinue: " + ok);
      if (frame != null) frame.dispose();
    }
    else if (o instanceof CustomCodeConsoleAction)
    {
      CustomCodeConsoleAction.setConsoleProxy(new CustomCodeConsoleProxy(ip));
      CustomCodeConsoleAction action = (CustomCodeConsoleAction) o;
      System.out.println("console: " + action.getTitle());
      action.executeConsoleAction();
    }
    Map<String, Object> changed = new TreeMap<>();
    for (Map.Entry<String, Object> e : ip.getVariables().entrySet())
      if (!e.getValue().equals(before.get(e.getKey()))) changed.put(e.getKey(), e.getValue());
    for (Map.Entry<String, Object> e : changed.entrySet())
      System.out.println("  $" + e.getKey() + "$ = " + (e.getKey().contains("PWD") ? "********" : e.getValue()));
    return ok;
  }

  /**
   * Plays the user on a panel: each input goes to the first component, in panel order, that
   * takes it: a combo box holding that item (or "#n": its n-th item), a button of that label
   * (pressed), else an empty text or password field (typed in).
   */
  private void playUser(Container panel)
  {
    Set<Component> used = new HashSet<>();
    for (String in : userInput)
      for (Component c : components(panel, new ArrayList<>()))
        if (!used.contains(c) && take(c, in))
        {
          used.add(c);
          break;
        }
    userInput.clear();
  }

  private static boolean take(Component c, String in)
  {
    if (c instanceof JComboBox)
    {
      JComboBox<?> box = (JComboBox<?>) c;
      for (int i = 0; i < box.getItemCount(); i++)
        if (String.valueOf(box.getItemAt(i)).equals(in) || in.equals("#" + i))
        {
          box.setSelectedIndex(i);
          return true;
        }
    }
    else if (c instanceof JButton && in.equals(((JButton) c).getText()))
    {
      ((JButton) c).doClick();
      return true;
    }
    else if (c instanceof JTextField && ((JTextField) c).isEditable() && ((JTextField) c).getText().isEmpty())
    {
      ((JTextField) c).setText(in);
      return true;
    }
    return false;
  }

  private static List<Component> components(Container parent, List<Component> all)
  {
    for (Component c : parent.getComponents())
    {
      all.add(c);
      if (c instanceof Container && !(c instanceof JComboBox)) components((Container) c, all);
    }
    return all;
  }

  public static void main(String[] args) throws Exception
  {
    InstallerExample host = new InstallerExample();
    boolean started = false;
    for (String a : args)
    {
      if (a.endsWith(".properties")) host.loadVariables(a);
      else if (a.startsWith("ui:")) host.userInput(a.substring(3));
      // the database directories, chosen on a panel that is not part of this code
      else if (a.startsWith("dbdirs:")) System.out.println("setDbDirs rc "
          + ServerDB.getInstance().setDbDirs(a.substring(7).split(",")));
      else if (a.contains("=")) host.ip.setVariable(a.substring(0, a.indexOf('=')), a.substring(a.indexOf('=') + 1));
      else
      {
        if (!started && !a.equals("CheckRoot")) host.run("CheckRoot");
        started = true;
        if (!host.run(a)) break;
      }
    }
    System.exit(0);
  }
}
