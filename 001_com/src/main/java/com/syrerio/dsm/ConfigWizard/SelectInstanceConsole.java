/*
 * Runs the console version of instance-user selection. It prints the instance users as a numbered
 * menu with a final quit entry and reads numbers until one is in range. $Results$ is cleared
 * before the menu. It ends up "" when an instance is chosen, and CANCEL on quit, end of input, an
 * empty list, no console or a ServerDB failure. A valid instance choice is written to
 * $SP_INSTANCE_USER$.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.Console;
import java.util.ArrayList;

public class SelectInstanceConsole extends CustomCodeConsoleAction
{

  private static final long serialVersionUID=1L;

  public CustomCodeConsoleProxy proxy=null;

  public ServerDB sdb=null;

  /**
   * Reuses the instance box label text as the title, with an English default when it is missing or
   * empty.
   */
  public String getTitle()
  {
    String PanelTitle=consoleProxy.getValue("_ia.Ossm.instance.SelectionPanel.BoxLabel");
    if ((PanelTitle==null) || (PanelTitle.length()==0))
    {
      PanelTitle="IBM Spectrum Protect server instance user.";
    }
    return PanelTitle;
  }

  public void executeConsoleAction() throws PreviousRequestException
  {
    Console console=null;
    ArrayList<String> tsmInstances=null;
    Boolean done=false;
    Boolean quitSel=false;
    String chooseStr=null;
    int chooseInt=-1;
    int totalItems=0;
    String[] tsmInstancesStr;
    String PanelDesc;
    String quitStr;

    // System.console returns null when the JVM has no interactive console, for example when input
    // or output is redirected.
    console=System.console();
    if (console==null)
    {
      System.err.println("Could not get a system console.");
      consoleProxy.setVariable("$Results$", "CANCEL");
      return;
    }

    try
    {

      sdb=ServerDB.getInstance();
    }
    catch (Exception e)
    {
      System.err.println("Exception thrown:\n" + e.toString());
      consoleProxy.setVariable("$Results$", "CANCEL");
      return;
    }

    sdb.Trace("Enter");
    // Get the list of TSM instances for the combo box
    sdb.Trace("calling query tsm instances");
    // Uses the one-argument overload; the executable path is cleaned of blanks and quotes first.
    tsmInstances=sdb.getTSMInstanceList(consoleProxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"", ""));
    sdb.Trace("Return from call ");
    String instPrompt=consoleProxy.getValue("_ia.Ossm.instance.select.prompt");
    if ((instPrompt==null) || (instPrompt.length()==0))
    {
      sdb.Trace("Could not find _ia.Ossm.instance.select.prompt");
      instPrompt="Select the number for your choice and press <Enter>";
    }
    String invalidPrompt=consoleProxy.getValue("_ia.Ossm.instance.select.invalid.message");
    if ((invalidPrompt==null) || (invalidPrompt.length()==0))
    {
      sdb.Trace("Could not find _ia.Ossm.instance.select.invalid.message");
      invalidPrompt="Invalid selection.  Try again.";
    }

    quitStr=consoleProxy.getValue("_ia.Ossm.Quit.prompt");
    if ((quitStr==null) || (quitStr.length()==0))
    {
      sdb.Trace("Could not find _ia.Ossm.Quit.prompt");
      quitStr="Quit and return to main menu";
    }

    PanelDesc=consoleProxy.getValue("_ia.Ossm.instance.SelectionPanel.desc");
    if ((PanelDesc==null) || (PanelDesc.length()==0))
    {
      sdb.Trace("Could not find _ia.Ossm.instance.SelectionPanel.desc");
      PanelDesc="The User ID must be the instance owner of an existing Spectrum Protect server.";
    }
    // Cleared here after the early CANCEL exits, so only a later cancel path sets it again.
    consoleProxy.setVariable("$Results$", "");

    // display if there is at least 1 instance user
    if (tsmInstances.size()>0)
    {
      totalItems=tsmInstances.size();
      // Copied into an array so that a menu number can index straight into it.
      tsmInstancesStr=new String[totalItems];

      sdb.Trace("Total Items: " + totalItems);
      int i=0;
      for (String instance:tsmInstances)
      {
        tsmInstancesStr[i]=instance;
        sdb.Trace("Instance: " + i + ":     " + tsmInstancesStr[i]);
        i++;
      }

      console.writer().println(PanelDesc);
      console.writer().println("");

      printMenu(tsmInstancesStr, sdb, console, tsmInstances.size(), quitStr);
      console.writer().println("");
      while (!done)
      {
        console.writer().println(instPrompt);
        // readLine returns null at end of input, which is handled the same way as choosing quit.
        chooseStr=console.readLine();
        if (chooseStr==null)
        {
          consoleProxy.setVariable("$Results$", "CANCEL");
          sdb.Trace("End of input, treated as quit");
          quitSel=true;
          done=true;
          break;
        }
        chooseStr=chooseStr.trim();

        if (!done)
        {
          try
          {
            chooseInt=Integer.parseInt(chooseStr);
            sdb.Trace("Enter option: " + chooseInt);

            // Accepts 1 to totalItems+1. With 3 instances, 1 to 3 pick an instance and 4 quits. 0,
            // 5 or text such as "two" print the invalid message and prompt again.
            if (((chooseInt>0) && (chooseInt<=(totalItems + 1))))
            {
              done=true;
              sdb.Trace("Valid Selection");
              if (chooseInt==(totalItems + 1))
              {
                consoleProxy.setVariable("$Results$", "CANCEL");
                sdb.Trace("Quit was selected");
                quitSel=true;
              }
            }
            else
            {
              done=false;
              console.writer().println(invalidPrompt);
              sdb.Trace("Invalid Selection.");
            }
          }
          catch (NumberFormatException ex)
          {
            console.writer().println(invalidPrompt);
            sdb.Trace("Invalid number: " + ex.toString());
            done=false;
          }
        }
      }
      if (done)
      {
        if (!quitSel)
        {
          // Menu numbers start at 1, so choice 2 maps to tsmInstancesStr[1].
          consoleProxy.setVariable("$SP_INSTANCE_USER$", tsmInstancesStr[(chooseInt - 1)]);
          sdb.Trace("Instance user selected is:  " + tsmInstancesStr[(chooseInt - 1)]);
        }
      }
    }
    else
    {
      String noDataPrompt=consoleProxy.getValue("__ia.Ossm.no.instance.data.message");
      if ((noDataPrompt==null) || (noDataPrompt.length()==0))
      {
        sdb.Trace("Could not find __ia.Ossm.no.instance.data.message");
        noDataPrompt="No instance user data was generated.  Press Enter to canel and return to main menu.";
      }
      consoleProxy.setVariable("$Results$", "CANCEL");

      console.writer().println(noDataPrompt);
      // Only waits for Enter; the text read is ignored and $Results$ is already CANCEL.
      chooseStr=console.readLine();
    }
    return;
  }

  /**
   * Prints entries 1 to size and then the quit entry as size+1. For example, size 2 prints "    1-
   * a", "    2- b" and "    3- " followed by quitStr.
   */
  void printMenu(String[] instStr,ServerDB sdb,Console console,int size,String quitStr)
  {
    int value=0;
    for (int i=0; i<size; i++)
    {
      value=i + 1;
      console.writer().println("    " + value + "- " + instStr[i]);
    }
    // After the loop value equals size, so this increment numbers quit as size+1.
    value++;
    console.writer().println("    " + value + "- " + quitStr);
  }
}
