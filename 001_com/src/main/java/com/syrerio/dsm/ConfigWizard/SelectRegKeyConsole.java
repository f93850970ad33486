/*
 * Presents an installer console step that lists existing API registration keys and lets the user
 * pick one by number. executeConsoleAction reads installer variables to build a db2profile
 * sourcing prefix, the extractor bin directory and the config JSON path. It passes these and the
 * shell-quoted password to ServerDB.getRegKeyList, prints a numbered menu through printMenu, and
 * loops on input until it gets a valid choice. A chosen key is stored in $OSSM_REG_KEY$, while
 * quitting, end of input, an empty list, a missing console or a failed ServerDB.getInstance set
 * $Results$ to CANCEL instead.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerDB;
import com.zerog.ia.api.pub.CustomCodeConsoleAction;
import com.zerog.ia.api.pub.CustomCodeConsoleProxy;
import com.zerog.ia.api.pub.PreviousRequestException;

import java.io.Console;
import java.io.File;
import java.util.ArrayList;

public class SelectRegKeyConsole extends CustomCodeConsoleAction
{
	private static final long serialVersionUID = 1L;
	public CustomCodeConsoleProxy proxy = null;
	/**
	 * Assigned from ServerDB.getInstance in executeConsoleAction and used there for all tracing
	 * and the key lookup, so nothing may call Trace on it before that assignment succeeds.
	 */
	public ServerDB sdb = null;

  public String getTitle()
  {
	  	// The title comes from the installer's resource value, and a missing or empty value falls
	  	// back to the fixed English title.
	  	String PanelTitle = consoleProxy.getValue("_ia.Ossm.Reg.Key.Revoke.title");
		if (PanelTitle == null || PanelTitle.length() == 0)
		{
			PanelTitle = "Revoke API Key";
		}
		
		return PanelTitle;
  }

  public void executeConsoleAction()
    throws PreviousRequestException
  {
	String spInstanceUser = "";
	String sp_pwd = "";
	String pwd_escape = "";
	String db2Source = "";
	String execName = "";
	String currentDir = "";
	String ossmBinDir = "";
	String ossmPath = "";
	String ossmCfg = "";
	String ossmDirName = "ossm";
	String topDir = "";
	String homeDir = "";
	Console console = null;
	
	String ossmJsonName = "config_primary.json";
	
	Boolean done = false;
	Boolean quitSel = false;
	
	String chooseStr = null;
	int chooseInt = -1;
	int totalItems = 0;
	
	// System.console() returns null when there is no interactive terminal, and the action then
	// cancels instead of prompting.
	console = System.console();

	if (console == null)
	{
		System.err.println("Could not get a system console.");
		consoleProxy.setVariable("$Results$","CANCEL");
		return;
	}

    try 
    {
    	sdb = ServerDB.getInstance();
	} 
    catch(Exception e) 
    {
		System.err.println("Exception thrown:" + "\n" + e.toString());
		consoleProxy.setVariable("$Results$","CANCEL");
		return;
	}

    sdb.Trace("Enter");
    
    // Substituted values have their surrounding spaces and all double quotes removed (the
    // password only its surrounding spaces).
    spInstanceUser = consoleProxy.substitute("$SP_INSTANCE_USER$").trim().replace("\"","");
    execName = consoleProxy.substitute("$EXTRACTOR_EXECUTABLE$").trim().replace("\"","");
    sp_pwd = consoleProxy.substitute("$SP_INSTANCE_USER_PWD$").trim();
    // The password is quoted for the shell before it is passed on. The traces below
    // print only masks.
    pwd_escape = ServerDB.shellQuote(sp_pwd);
    homeDir = consoleProxy.substitute("$spUserHomeDir$").trim().replace("\"","");
    
    // For homeDir /home/inst1 this gives " . /home/inst1/sqllib/db2profile; ", a shell prefix that
    // loads the DB2 environment before the key-listing command.
    db2Source = " . " + homeDir + File.separator + "sqllib" + File.separator + "db2profile; ";
    
    ossmPath = homeDir + File.separator + ossmDirName;
    ossmCfg = ossmPath + File.separator + ossmJsonName;

    /* 
	 * The OSSM top directory is two levels above the extractor executable;
	 * the top directory is its parent.
	 */
    currentDir = new File(execName).getParentFile().getParentFile().toString();
    topDir = new File(currentDir).getParentFile().toString();
    ossmBinDir = currentDir + File.separator + "bin";
    
    sdb.Trace("SP Instance User: " + spInstanceUser);
    sdb.Trace("Exec Name: " + execName);
    sdb.Trace("Top Directory: " + topDir);
    sdb.Trace("Current (OSSM Top) Directory: " + currentDir);
    sdb.Trace("OSSM Binary Directory: " + ossmBinDir);
    sdb.Trace("Ossm Path: " + ossmPath);
    sdb.Trace("ossmCfg: " + ossmCfg);
    sdb.Trace("DB2 Profile Source String: " +db2Source );
    sdb.Trace("spInstanceUser: " + spInstanceUser);
    sdb.Trace("Password: ********");
    sdb.Trace("Password escape: ********");
    
	String instPrompt = consoleProxy.getValue("_ia.Ossm.instance.select.prompt");
	if (instPrompt == null || instPrompt.length() == 0)
	{
		sdb.Trace("Could not find _ia.Ossm.instance.select.prompt");
		instPrompt = "Select the number for your choice and press <Enter>.";
	}

	String invalidPrompt = consoleProxy.getValue("_ia.Ossm.instance.select.invalid.message");
	if (invalidPrompt == null || invalidPrompt.length() == 0)
	{
		sdb.Trace("Could not find _ia.Ossm.instance.select.invalid.message");
		invalidPrompt = "Invalid selection.  Try again.";
	}

	String quitStr = consoleProxy.getValue("_ia.Ossm.Quit.prompt");
	if (quitStr == null || quitStr.length() == 0)
	{
		sdb.Trace("Could not find _ia.Ossm.Quit.prompt");
		quitStr = "Quit and return to main menu";
	}
	
	String PanelDesc = consoleProxy.getValue("_ia.Ossm.Reg.Key.Selection.Console");
	if (PanelDesc == null || PanelDesc.length() == 0)
	{
		sdb.Trace("Could not find _ia.Ossm.instance.SelectionPanel.desc");
		PanelDesc = "Choose an existing API key.";
	}
	    
    // The list is fetched once, and its order fixes the menu numbers that the selection below
    // indexes into.
    ArrayList<String> tsmRegKeyList = sdb.getRegKeyList(db2Source, ossmBinDir, ossmCfg, spInstanceUser, pwd_escape,false, "");

    // Cleared before prompting, so a successful pick leaves $Results$ empty while every cancel
    // path below sets it to CANCEL.
    consoleProxy.setVariable("$Results$","");
    
    if (tsmRegKeyList.size() > 0) 
    {
    	totalItems = tsmRegKeyList.size();
    	String[] tsmRegKeyListStr = new String[totalItems];
    	int i = 0;
    	
    	sdb.Trace("Total Items: " + totalItems);
    	
    	for (String regKey : tsmRegKeyList)
    	{
    		tsmRegKeyListStr[i] = regKey;
    		
    		sdb.Trace("Reg Key: " + i + ":     " + tsmRegKeyListStr[i]);
    		i++;
    	}
    	
	    console.writer().println(PanelDesc);
	    console.writer().println("");
	    
	    // After the copy loop i equals totalItems, so the menu shows keys 1 through totalItems and
	    // the quit entry as totalItems + 1.
	    printMenu(tsmRegKeyListStr,sdb,console,i,quitStr);
	    
	    console.writer().println("");
	    
    	while(!done)
    	{
    		console.writer().println(instPrompt);
    		chooseStr = console.readLine();
    		// readLine returns null when the input stream ends, which is treated as a cancel
    		// rather than an invalid entry.
    		if (chooseStr == null)
    		{
    			consoleProxy.setVariable("$Results$","CANCEL");
    			return;
    		}
    		chooseStr = chooseStr.trim();

    		// Validate the input is an integer
		    if (!done)
		    {
			    try  
			    {
			        chooseInt = Integer.parseInt(chooseStr);  
				    sdb.Trace("Enter option: " + chooseInt);
				    
			        // The accepted range is 1 to totalItems + 1. For example, with 3 keys an input
			        // of 4 means quit, while 0, 5 or non-numeric text reprints the invalid message
			        // and asks again.
			        if (chooseInt > 0 && chooseInt <= totalItems + 1)
			        {
			        	done = true;
					    sdb.Trace("Valid Selection");
			        	
			        	if (chooseInt == totalItems + 1 )
			        	{
						    // Set the return value
			        		// Signal this was quit and to not process any of it.
						    consoleProxy.setVariable("$Results$","CANCEL");
			        		sdb.Trace("Quit was selected");
			        		quitSel = true;
			        	}
			        	// done is now true, so continue falls through to the loop test and leaves
			        	// the loop.
			        	continue;
			        }
			        else
			        {
			        	done = false;
			    	    console.writer().println(invalidPrompt);
						sdb.Trace("Invalid Selection.");
			        }
			    }  
			    	
			    catch(NumberFormatException ex)  
			    {  
			        console.writer().println(invalidPrompt);
					sdb.Trace("Invalid number: " + ex.toString());
			        
			        done = false;
		        }  
		    }
    	}
    	
    	// quitSel separates a quit from a real pick. The menu is 1-based, so an input of 2 stores
    	// tsmRegKeyListStr[1].
    	if (done && !quitSel)
    	{
        	// Process what was selected and translate the number to the value when given the choice.
		    consoleProxy.setVariable("$OSSM_REG_KEY$",tsmRegKeyListStr[chooseInt - 1]);
    		sdb.Trace("Instance user selected is:  " + tsmRegKeyListStr[chooseInt - 1]);
    	}

    }
	else
	{
		// The user must press Enter before the action returns, and whatever is typed is ignored
		// because CANCEL is already set.
		String noDataPrompt = consoleProxy.getValue("__ia.Ossm.no.instance.data.message");
		if (noDataPrompt == null || noDataPrompt.length() == 0)
		{
			sdb.Trace("Could not find __ia.Ossm.no.instance.data.message");
			noDataPrompt = "No instance user data was generated.  Press Enter to canel and return to main menu.";
		}
		// Signal cancel.
		consoleProxy.setVariable("$Results$","CANCEL");
		
	    console.writer().println(noDataPrompt);
        console.readLine();
	}

  }

  /**
   * Prints size entries numbered from 1, then the quit entry as size + 1, which matches the quit
   * check in executeConsoleAction. regStr must hold at least size entries. For size 2 the output
   * is "1- a", "2- b" and then "3-" followed by quitStr.
   */
  void printMenu(String[] regStr, ServerDB sdb, Console console, int size, String quitStr)
  {
	  int value = 0;
	  
  	  for (int i = 0; i < size; i++)
  	  {
  		value = i + 1;
        console.writer().println("    " + value + "- " + regStr[i]);
  	  }
      
      // After the loop value equals size, or stays 0 when size is 0, so the increment yields the
      // quit number.
      value++;
      console.writer().println("    " + value + "- " + quitStr);
  }

}
