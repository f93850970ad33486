/*
 * Swing wizard panel that shows the progress of the Windows cluster configuration. When displayed,
 * it clears its text area, disables Next and Previous, and starts the configuration on a thread
 * through ServerDB, passing itself as the StatusNotifier. Progress then arrives through
 * signalEvent and addMessage, which append localized messages that SetLabels loads, with built-in
 * English text as a fallback. The tsmResCreated event publishes the final return code and cluster
 * summary to installer variables and records failure in $WinClusterFailed$. It is the only event
 * that re-enables Next.
 */
package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.StatusNotifier;

import java.awt.Dimension;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;

public class DoWinClusterPanel extends CommonPanel implements
		ServerConfigConstants, StatusNotifier {
	private static final long serialVersionUID = 1L;

	private JTextArea outputArea;
	private String PanelDesc = null;
	private String clusterRcText = null;
	private String winServiceCreated = null;
	private String winServiceNotCreated = null;
	private String winServiceUserMissing = null;
	private String winTsmClusterSuccess = null;
	private String winTsmClusterError = null;
	private String winDb2MscsStarted = null;
	private String winDb2MscsSuccess = null;
	private String winDb2MscsError = null;
	private String winDb2UpdateInstance = null;
	private String winDb2UpdateSuccess = null;
	private String winSetupWinNodeBegin = null;
	private String winServiceCreatedWithNode = null;
	/**
	 * Set by a failed db2clusterDone and by any nonzero tsmResCreated, and never cleared in this
	 * class. An earlier db2 failure therefore makes tsmResCreated record $WinClusterFailed$ even
	 * when its own rc is 0.
	 */
	private boolean clusterFailed = false;

	@Override
	protected void initialize() {
		sdb.Trace("enter");

		// PanelDesc is filled by SetLabels, so SetLabels must run before initialize or a null
		// description is passed.
		commonInit(PanelDesc);

		// add panel specific objects
	

		outputArea = new JTextArea();
		outputArea.setLineWrap(false);
		outputArea.setEditable(false);
		outputArea.setFocusable(true); // allow it scroll
		outputArea.setWrapStyleWord(false);
		outputArea.setFont(font);

		// Line wrap is off and the area sizes itself to its text, so long lines scroll sideways
		// inside the 600x265 view instead of wrapping.
		outputArea.setPreferredSize(null);
		outputArea.setOpaque(true);

		// The vertical bar is always shown, and the horizontal one appears when a line is wider
		// than the 600-pixel view.
		JScrollPane jScrollPane = new JScrollPane(outputArea,
				ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

		jScrollPane.setPreferredSize(new Dimension(600, 265));

		add(jScrollPane);

		sdb.Trace("exit");
	}

	// ////////////////////////////////////////////////////////
	//
	// add code to be run when the panel is displayed
	//
	// ///////////////////////////////////////////////////////
	@Override
	public void panelIsDisplayed() {
		super.panelIsDisplayed();
		int rc = 0;
		sdb.Trace("enter");

		outputArea.setText(null);
		// Both buttons stay disabled while the configuration thread runs. Next is re-enabled only
		// by the tsmResCreated event, and Previous is not re-enabled anywhere in this class.
		gui.setNextButtonEnabled(false);
		gui.setPreviousButtonEnabled(false);
		// The trace file path is published before the thread starts, so it is available to later
		// panels whatever the outcome.
		proxy.setVariable("$trace_file$", sdb.getTraceFile());

		// start the configuration thread
		sdb.doWindowsClusterConfigThreaded(this);

		sdb.Trace("exit, rc " + rc);

	}

	// ////////////////////////////////////////////////////////
	//
	// add code to be run for validation checks when the user
	// presses the Next button
	//
	// ///////////////////////////////////////////////////////
	@Override
	public boolean okToContinue() {
		String m = "okToContinue";
		sdb.Trace(this, m, "enter");

		sdb.Trace(this, m, "exit");
		// Leaving the panel is controlled by enabling the Next button instead, so no check is
		// needed here.
		return true;
	}

	// //////////////////////////////////////////
	// //////////////////////////////////////////

	@Override
	protected void SetLabels() {
		sdb.Trace("enter");

		// Each message is read from the resource files by key, and a null or empty value falls
		// back to the built-in English text. Some keys use the DoFormatPanel prefix and others the
		// DoWinClusterPanel prefix.
		PanelTitle = proxy.getValue("DoFormatPanel.PanelTitle");
		if (PanelTitle == null || PanelTitle.length() == 0) {
			sdb.Trace("DoFormatPanel.PanelTitle not found in msg file.");
			// The message should have been found in the resource files
			PanelTitle = "Configure Instance";
		}

		PanelDesc = proxy.getValue("DoFormatPanel.PanelDesc");
		if (PanelDesc == null || PanelDesc.length() == 0) {
			sdb.Trace("DoFormatPanel.PanelDesc not found in msg file.");
			// The message should have been found in the resource files
			PanelDesc = "Please wait while the instance is being configured.  Configuration consists of many steps, and will take several minutes.  The progress of the configuration is shown below.";
		}

		clusterRcText = proxy.getValue("DoWinClusterPanel.clusterRcText");
		if (clusterRcText == null || clusterRcText.length() == 0) {
			sdb.Trace("DoWinClusterPanel.clusterRcText not found in msg file.");
			// $final_rc$ is a placeholder that signalEvent fills after setting that variable; for
			// example, rc 650 reads as "...completed with return code 650".
			clusterRcText = "The configuration of the IBM Spectrum Protect server completed with return code $final_rc$";
		}

		winServiceCreated = proxy.getValue("DoFormatPanel.winServiceCreated");
		if (winServiceCreated == null || winServiceCreated.length() == 0) {
			sdb.Trace("DoFormatPanel.winServiceCreated not found in msg file.");
			// The message should have been found in the resource files
			winServiceCreated = "A windows service has been created for this server instance.";
		}

		winServiceUserMissing = proxy
				.getValue("DoFormatPanel.winServiceUserMissing");
		if (winServiceUserMissing == null || winServiceUserMissing.length() == 0) {
			sdb.Trace("DoFormatPanel.winServiceUserMissing not found in msg file.");
			// The message should have been found in the resource files
			winServiceUserMissing = "The logon property of the service must be updated to use the\n" +
					"instance user ID and password before it can be used.";
		}

		winServiceNotCreated = proxy
				.getValue("DoFormatPanel.winServiceNotCreated");
		if (winServiceNotCreated == null || winServiceNotCreated.length() == 0) {
			sdb.Trace("DoFormatPanel.winServiceNotCreated not found in msg file.");
			// The message should have been found in the resource files
			winServiceNotCreated = "A windows service could not be created for this server instance.";
		}
		
		winTsmClusterSuccess = proxy
				.getValue("DoWinClusterPanel.TsmClusterSuccess");
		if (winTsmClusterSuccess == null || winTsmClusterSuccess.length() == 0) {
			sdb.Trace("DoWinClusterPanel.TsmClusterSuccess not found in msg file.");
			// The message should have been found in the resource files
			winTsmClusterSuccess = "The automatic failover configuration completed successfully.";
		}
		
		winTsmClusterError =  proxy
				.getValue("DoWinClusterPanel.TsmClusterError");
		if (winTsmClusterError == null || winTsmClusterError.length() == 0) {
			sdb.Trace("DoWinClusterPanel.TsmClusterError not found in msg file.");
			// The message should have been found in the resource files
			winTsmClusterError = "The server configuration for automatic failover did not complete successfully.\n Review the other messages above to find the errors.";
		}
		
		winDb2MscsStarted = proxy
				.getValue("DoWinClusterPanel.Db2mscsStarted");
		if (winDb2MscsStarted == null || winDb2MscsStarted.length() == 0) {
			sdb.Trace("DoWinClusterPanel.Db2mscsStarted not found in msg file.");
			// The message should have been found in the resource files
			winDb2MscsStarted = "The db2 instance is now being configured for automatic failover.";
		}	
		
		winDb2MscsSuccess = proxy
				.getValue("DoWinClusterPanel.Db2mscsSuccess");
		if (winDb2MscsSuccess == null || winDb2MscsSuccess.length() == 0) {
			sdb.Trace("DoWinClusterPanel.Db2mscsSuccess not found in msg file.");
			// The message should have been found in the resource files
			winDb2MscsSuccess = "The db2 configuration for automatic failover completed successfully.";
		}		

		winDb2MscsError = proxy
				.getValue("DoWinClusterPanel.Db2mscsError");
		if (winDb2MscsError == null || winDb2MscsError.length() == 0) {
			sdb.Trace("DoWinClusterPanel.Db2mscsError not found in msg file.");
			// The message should have been found in the resource files
			winDb2MscsError = "The db2 configuration for automatic failover did not complete successfully.";
		}
		
		winDb2UpdateInstance = proxy
				.getValue("DoWinClusterPanel.Db2UpdateInstance");
		if (winDb2UpdateInstance == null || winDb2UpdateInstance.length() == 0) {
			sdb.Trace("DoWinClusterPanel.Db2UpdateInstance not found in msg file.");
			// The message should have been found in the resource files
			winDb2UpdateInstance = "The database manager instance will now be updated.";
		}
		
		winDb2UpdateSuccess = proxy
				.getValue("DoWinClusterPanel.Db2UpdateInstanceSuccess");
		if (winDb2UpdateSuccess == null || winDb2UpdateSuccess.length() == 0) {
			sdb.Trace("DoWinClusterPanel.Db2UpdateInstanceSuccess not found in msg file.");
			// The message should have been found in the resource files
			winDb2UpdateSuccess = "The database manager instance was updated successfully.";
		}

		winSetupWinNodeBegin = proxy
				.getValue("DoWinClusterPanel.SetupWinNodeBegin");
		if (winSetupWinNodeBegin == null || winSetupWinNodeBegin.length() == 0) {
			sdb.Trace("DoWinClusterPanel.SetupWinNodeBegin not found in msg file.");
			// The %s is filled with the first argument of the setupWinNodeBegin event.
			winSetupWinNodeBegin = "The server is now being configured for automatic failover on %s";
		}	
		
		winServiceCreatedWithNode = proxy
				.getValue("DoWinClusterPanel.ServiceCreatedWithNode");
		if (winServiceCreatedWithNode == null || winServiceCreatedWithNode.length() == 0) {
			sdb.Trace("DoWinClusterPanel.ServiceCreatedWithNode not found in msg file.");
			winServiceCreatedWithNode = "A windows service has been created for this server instance on %s.";
		}	
		
		sdb.Trace("exit");
	}

	@Override
	public void signalEvent(String event, int rc, String... args) {
		String _cluster_summary = null;
		String _cluster_summary1 = null;
		sdb.Trace("enter, event=" + event + ", rc=" + rc);

		   // Begin and update events only append text. For db2updateBegin and db2updateEnd, a
		   // nonzero rc appends just the blank line, and only db2clusterDone marks failure.
		   if (event.equals("db2clusterBegin")) {
			outputArea.append(winDb2MscsStarted);
			outputArea.append("\n");
		} else if (event.equals("db2clusterDone")) {
			if(rc == 0){
			   outputArea.append(winDb2MscsSuccess);
			} else {
			   outputArea.append(winDb2MscsError);
			   clusterFailed = true;
			} 
			outputArea.append("\n");
		} else if (event.equals("db2updateBegin")) {
			if(rc == 0){
			   outputArea.append(winDb2UpdateInstance);
			}
			outputArea.append("\n");
		} else if (event.equals("db2updateEnd")) {
			if(rc == 0){
				   outputArea.append(winDb2UpdateSuccess);
			}
		   outputArea.append("\n");
		} else if (event.equals("setupWinNodeBegin")) {
		   // With no argument the event appends nothing, since the message needs a value for its
		   // %s.
		   if (args.length > 0) {
				outputArea.append("\n");
				outputArea.append(String.format(winSetupWinNodeBegin, args[0]));
				outputArea.append("\n");
		   }
		} else if (event.equals("tsmResCreated")) {
			// Return code 0 is success. 650 also reports that the service was not created. 719 to
			// 724 and every other code append the same error text and mark failure.
			switch (rc) {
			case 0:
				outputArea.append(winTsmClusterSuccess);
			    _cluster_summary = sdb.getClusterSummary();
			    _cluster_summary1 = sdb.getClusterSummary1();
				if (_cluster_summary != null) {
					sdb.Trace("Setting cluster_summary IA variable to:  "	+ _cluster_summary);
					proxy.setVariable("$cluster_summary$", _cluster_summary);
					sdb.Trace("Setting cluster_summary1 IA variable to:  "	+ _cluster_summary1);
					proxy.setVariable("$cluster_summary1$", _cluster_summary1);
				} else {
	                sdb.Trace("Did not set cluster_summary IA variable");
				}
				break;
			case 650:
				outputArea.append(winServiceNotCreated);
				outputArea.append(winTsmClusterError);
				clusterFailed = true;
				break;
			case 719:
			case 720:
			case 721:
			case 722:
			case 723:
			case 724:
				outputArea.append(winTsmClusterError);
				clusterFailed = true;
				break;
			default:
				clusterFailed = true;
				outputArea.append(winTsmClusterError);
				break;
			}
			outputArea.append("\n");
			// The variable must be set before substitute runs so that clusterRcText picks up this
			// rc.
			proxy.setVariable("$final_rc$", Integer.toString(rc));
			outputArea.append(proxy.substitute(clusterRcText) + "\n");
			
			// Record a failed cluster configuration, otherwise publish the summary
			if (clusterFailed) {
				// The summary is published only on success, so $cluster_summary$ and
				// $cluster_summary1$ are left unset after a failure. A null primary summary skips
				// both variables.
				proxy.setVariable("$WinClusterFailed$", "True");
			} else {
				_cluster_summary = sdb.getClusterSummary();
				_cluster_summary1 = sdb.getClusterSummary1();
				if (_cluster_summary != null) {
                    sdb.Trace("Setting cluster_summary IA variable to:  " + _cluster_summary);
                    proxy.setVariable("$cluster_summary$", _cluster_summary);
                    sdb.Trace("Setting cluster_summary1 IA variable to:  " + _cluster_summary1);
                    proxy.setVariable("$cluster_summary1$", _cluster_summary1);
                } else {
                    sdb.Trace("Did not set cluster_summary IA variable");
                }
			}
			gui.setNextButtonEnabled(true);

		} else if (event.equals("winService")) {
			// rc 0 publishes the summary and names the first argument when one is given. 652 means
			// the service exists but its logon must still be set. 650 means no service was
			// created, and any other code appends nothing.
			if (rc == 0) {
				_cluster_summary = sdb.getClusterSummary();
				_cluster_summary1 = sdb.getClusterSummary1();
				if (_cluster_summary != null) {
                    sdb.Trace("Setting cluster_summary IA variable to:  " + _cluster_summary);
                    proxy.setVariable("$cluster_summary$", _cluster_summary);
                    sdb.Trace("Setting cluster_summary1 IA variable to:  " + _cluster_summary1);
                    proxy.setVariable("$cluster_summary1$", _cluster_summary1);
                } else {
                    sdb.Trace("Did not set cluster_summary IA variable");
                }
				if (args.length > 0) {
					outputArea.append(String.format("\n" + winServiceCreatedWithNode + "\n", args[0]));
				} else {
					outputArea.append("\n" + winServiceCreated + "\n");
				}
			} else if (rc == 652) {
				outputArea.append("\n" + winServiceCreated + "\n");
				outputArea.append(winServiceUserMissing + "\n");
			} else if (rc == 650) {
				outputArea.append("\n" + winServiceNotCreated + "\n");
			}
		}

		// keep the output scrolled to the last line
		outputArea.setCaretPosition(outputArea.getDocument().getLength());
	}

	@Override
	public void addMessage(String newMsg) {
		// Called with free-form progress text. Nothing is added, so the sender supplies any line
		// breaks.
		outputArea.append(newMsg);
		// keep the output scrolled to the last line
		outputArea.setCaretPosition(outputArea.getDocument().getLength());
	}
}
