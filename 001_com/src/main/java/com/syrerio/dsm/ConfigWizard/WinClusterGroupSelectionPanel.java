/*
 * Swing panel of the configuration wizard that lists the Windows cluster groups reported by
 * WinClusterInfo and records the one chosen for the server instance. initialize builds a label, a
 * combo box and a hidden no-groups notice. panelIsDisplayed queries the groups again each time the
 * panel is shown. Both preselect the group named by the instance's registry GroupName value when
 * one matches. okToContinue stores the chosen group with WinClusterInfo, checks its resources and
 * reports the outcome as a code in $SelectGroup$, while SetLabels loads the panel texts into
 * static fields that initialize reads.
 */
package com.syrerio.dsm.ConfigWizard;

import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.WinClusterGroup;
import com.syrerio.dsm.ServerConfig.WinClusterInfo;
import com.syrerio.dsm.ServerConfig.WinClusterResource;

import java.awt.Dimension;
import java.util.ArrayList;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * This panel is used on Windows servers to select an existing cluster group.
 */

public class WinClusterGroupSelectionPanel extends CommonPanel implements ServerConfigConstants {
	/** Unique version ID to avoid serialization problems */
	private static final long serialVersionUID = 1L;
	/**
	 * Height shared by the combo box, the no-groups label and the rigid spacers, so the row lines
	 * up.
	 */
	private final int TEXT_FIELD_HEIGHT = 23;	// Height for the text fields.
	/** Combo box containing the cluster groups available on this server. */
	private JComboBox jComboBox = null;
	/**
	 * Notice made visible instead of a usable selection when the query returns no groups.
	 */
	private JLabel jNoGroupLabel = null;
	/**
	 * Static, so the texts loaded by SetLabels are shared by all instances; null until SetLabels
	 * runs.
	 */
	private static String PanelDesc = null;
	private static String boxLabelText = null;
	private static String noGroupsFoundText = null;
	/** interface to Windows cluster services */
	private WinClusterInfo wci = null;

	/**
	 * This method initializes this.
	 */
	@Override
	protected void initialize() {
		sdb.Trace("enter");
		wci = WinClusterInfo.getInstance();
		// PanelDesc and the other texts come from SetLabels; if it has not run yet, they are still
		// null here.
		commonInit(PanelDesc);

		JPanel gridRow;

		JLabel jBoxLabel = new JLabel(boxLabelText);
		jBoxLabel.setFont(font);
		jBoxLabel.setBackground(background);
		jBoxLabel.setOpaque(true);
		sdb.Trace("querying cluster groups with "+wci);
		ArrayList<WinClusterGroup> groups = wci.queryClusterGroups();
		sdb.Trace("Found "+groups.size()+" groups");

		jNoGroupLabel = new JLabel(noGroupsFoundText);
		jNoGroupLabel.setEnabled(false);
		jNoGroupLabel.setVisible(false);
		jNoGroupLabel.setFont(font);
		jNoGroupLabel.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));

		if (groups.size() > 0) {
			// The combo holds the WinClusterGroup objects themselves, so okToContinue later gets
			// the group name from the selected item's toString.
			jComboBox = new JComboBox(groups.toArray());
			jComboBox.setEnabled(true);
			jComboBox.setSelectedIndex(0);
			jComboBox.setEditable(false);
			jComboBox.setFont(font);
			jComboBox.setPreferredSize(new Dimension(200, TEXT_FIELD_HEIGHT));
			jBoxLabel.setLabelFor(jComboBox);

			// Check if we can determine the Group Name for the instance
			String groupName = sdb.getRegistryKey(WindowsProtocol.class.cast(sdb.getUserRA()),
					String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster\\%s", sdb.getInstanceName(), ""),
					"GroupName", "localhost", false);
			// The key read above is the instance's Cluster subkey with a trailing backslash from
			// the empty second argument, e.g. ...\Server\SERVER1\Cluster\. If its GroupName value
			// matches a listed group, that group is selected; otherwise the first entry stays
			// selected.
			if (groupName != null && !groupName.equals("")) {
				for (WinClusterGroup g : groups) {
					if (g.getGroupName().equals(groupName)) {
						jComboBox.setSelectedIndex(groups.indexOf(g));
						break;
					}
				}
			}

			jNoGroupLabel.setVisible(false);
		}
		else {
			// A dashed placeholder keeps the row's layout; the box is disabled and Next is turned
			// off because there is nothing to choose.
			jComboBox = new JComboBox(new String[] {"----------"});
			jComboBox.setEnabled(false);
			gui.setNextButtonEnabled(false);
			jNoGroupLabel.setVisible(true);
		}

		gridRow = new JPanel();
		gridRow.setLayout(new BoxLayout(gridRow, BoxLayout.X_AXIS));
		gridRow.setBackground(background);

		gridRow.add(jBoxLabel);
		gridRow.add( Box.createRigidArea(new Dimension(8,TEXT_FIELD_HEIGHT)) );
		gridRow.add(jComboBox);
		gridRow.add( Box.createRigidArea(new Dimension(8,TEXT_FIELD_HEIGHT)) );

		add(gridRow);
		add( Box.createRigidArea(new Dimension(8,TEXT_FIELD_HEIGHT)) );
		add(jNoGroupLabel);
		sdb.Trace("exit");
	}

	@Override
	public void panelIsDisplayed() {
		sdb.Trace("querying cluster groups with "+wci);
		// Queried again on every display so groups that changed since initialize appear; the
		// existing combo is refilled rather than replaced because it is already in the layout.
		ArrayList<WinClusterGroup> groups = wci.queryClusterGroups();
		if (groups.size() > 0) {
			jComboBox.removeAllItems();
			for (WinClusterGroup group: groups) {
				jComboBox.addItem(group);
			}
			jComboBox.setEnabled(true);
			jComboBox.setSelectedIndex(0);

			// Check if we can determine the Group Name for the instance
			String groupName = sdb.getRegistryKey(WindowsProtocol.class.cast(sdb.getUserRA()),
					String.format("SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster\\%s", sdb.getInstanceName(), ""),
					"GroupName", "localhost", false);
			if (groupName != null && !groupName.equals("")) {
				for (WinClusterGroup g : groups) {
					if (g.getGroupName().equals(groupName)) {
						jComboBox.setSelectedIndex(groups.indexOf(g));
						break;
					}
				}
			}

			jNoGroupLabel.setVisible(false);
		}
		else {
			// Earlier items are not removed on this path; they stay in the now disabled box.
			jNoGroupLabel.setVisible(true);
			jComboBox.setEnabled(false);
			gui.setNextButtonEnabled(false);
		}
	}

	/**
	 * Actions we need to perform when we leave this panel.
	 */
	@Override
	public boolean okToContinue() {
		boolean result = true;
		sdb.Trace("enter");
        // OK is set first and overwritten by the first check that fails, so $SelectGroup$ ends up
        // naming at most one problem.
        proxy.setVariable("$SelectGroup$", "OK");
        int idx = jComboBox.getSelectedIndex();
        if (idx < 0) {
        	sdb.Trace("No group selected");
            proxy.setVariable("$SelectGroup$", "NoneSelected");
            result = false;
        }
        if (result) {
        	// We must save the selected group early on to be able to make decisions later.
        	result = wci.setGroupForTSM(jComboBox.getSelectedItem().toString());
        	// Now we need to perform some validations for the group.
        	ArrayList<WinClusterResource> resources = wci.queryClusterGroupResources();
        	// Checks run in a fixed order and only the first failure sets its code: an existing
        	// TSM resource, DB2 server resource or DB2 share resource, then no disk resource, then
        	// an existing IP address or network name. A group with no resources at all also
        	// reports NoDisk.
        	if (resources.size() > 0) {
        		if (wci.hasTsmResource()) {
        			sdb.Trace("Group Already has TSM Resource");
		            proxy.setVariable("$SelectGroup$", "TSMExists");
		            result = false;
        		}
        		else if (wci.hasDb2ServerResource()) {
        			sdb.Trace("Group Already has DB2 Server Resource");
		            proxy.setVariable("$SelectGroup$", "DB2IExists");
		            result = false;
        		}
        		else if (wci.hasDb2ShareResource()) {
        			sdb.Trace("Group Already has DB2 Share Resource");
		            proxy.setVariable("$SelectGroup$", "DB2ShExists");
		            result = false;
        		}
        		else if (! wci.hasDiskResource()) {
        			sdb.Trace("Group has no disk resources");
		            proxy.setVariable("$SelectGroup$", "NoDisk");
		            result = false;
        		}
        		else if (wci.hasIpAddressResource()) {
        			sdb.Trace("Group already has ipAddress");
		            proxy.setVariable("$SelectGroup$", "IPAdress");
		            result = false;
        		}
        		else if (wci.hasNetworkNameResource()) {
        			sdb.Trace("Group already has Networkname Resource");
		            proxy.setVariable("$SelectGroup$", "NetWorkname");
		            result = false;
        		}
        		else {
        			// Validate that database paths in cluster's group
        			if (proxy.substitute("$CLUSTER_ONLY$").contains("Yes")) {
        				// This runs only when $CLUSTER_ONLY$ contains Yes. Every listed database
        				// disk must be a shared path of the group; the first one that is not ends
        				// the loop and is passed on in $GroupBadPath$.
        				ArrayList<String> logDisks = sdb.getDisksUsedByDatabase(false);
        				if (logDisks.size() != 0) {
        					for (String disk : logDisks) {
        						if (! wci.isValidSharedPath(disk)) {
        							sdb.Trace("disk "+disk+" is not in resource group");
        				            proxy.setVariable("$SelectGroup$", "NonSharedPath");
        				            proxy.setVariable("$GroupBadPath$", disk);
        				            result = false;
        				            break;
        						}
        					}
        				}
        				else {
        					// An empty disk list is treated as a failure to reach the database and
        					// reported as NoClusterPaths.
        					sdb.Trace("Cannot communicate with existing database.");
			            	proxy.setVariable("$SelectGroup$", "NoClusterPaths");
			            	result = false;
        				}
        			}
        		}
        	}
        	else {
        		sdb.Trace("No Resources exist in group");
            proxy.setVariable("$SelectGroup$", "NoDisk");
            result = false;
        	}
        }
		sdb.Trace("exit, result "+result);
		return true;
	}

	/**
	 * Fetch labels for this panel from the message file.
	 */
	@Override
	protected void SetLabels() {
		sdb.Trace("enter");
		sdb.Trace("The wizard is being run in "+proxy.substitute("$INSTALLER_LOCALE$"));

		// Each text is looked up by key in the message file and replaced by a built-in English
		// default when it is missing or empty.
		PanelTitle = proxy.getValue("WinClusterGroupSelectionPanel.PanelTitle");
		if (PanelTitle == null || PanelTitle.length() == 0) {
			sdb.Trace("WinClusterGroupSelectionPanel.PanelTitle not found in msg file.");
			PanelTitle = "Select Cluster Group";
		}

		PanelDesc = proxy.getValue("WinClusterGroupSelectionPanel.PanelDesc");
		if (PanelDesc == null || PanelDesc.length() == 0) {
			sdb.Trace("WinClusterGroupSelectionPanel.PanelDesc not found in msg file.");
			PanelDesc = "All known groups in this cluster are displayed.";
		}

		boxLabelText = proxy.getValue("WinClusterGroupSelectionPanel.BoxLabel");
		if (boxLabelText == null || boxLabelText.length() == 0) {
			sdb.Trace("WinClusterGroupSelectionPanel.BoxLabel not found in msg file.");
			boxLabelText = "*Select group to use:";
		}

		noGroupsFoundText = proxy.getValue("WinClusterGroupSelectionPanel.NoGroupsFound");
		if (noGroupsFoundText == null || noGroupsFoundText.length() == 0) {
			sdb.Trace("WinClusterGroupSelectionPanel.NoGroupsFound not found in msg file.");
			noGroupsFoundText = "No groups were found active on this node.";
		}

		sdb.Trace("exit");
	}

}
