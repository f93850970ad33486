/*
 * Builds a wizard panel that lists the nodes returned by the cluster info singleton. A combo box
 * picks the primary node and a multi-select list picks the member nodes, and both are preselected
 * from values stored under the instance's cluster registry key. initialize builds these widgets
 * only when the query returns at least one node; otherwise jList and jBox stay null. okToContinue
 * hands the choices back to the same cluster info object, validates them and reports the outcome
 * to the wizard through the $SelectNode$ and $SelectNode_Node$ variables. The label texts used by
 * initialize are static fields filled by SetLabels and stay null until it has run.
 */
package com.syrerio.dsm.ConfigWizard;

import com.ibm.tivoli.remoteaccess.WindowsProtocol;
import com.syrerio.dsm.ServerConfig.ServerConfigConstants;
import com.syrerio.dsm.ServerConfig.WinClusterInfo;
import com.syrerio.dsm.ServerConfig.WinClusterNode;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class WinClusterNodeSelectionPanel extends CommonPanel implements
		ServerConfigConstants
{
	private static final long serialVersionUID = 1L;

	// datamembers
	private final int TEXT_FIELD_HEIGHT = 23;

	private JComboBox jBox = null;

	private JList jList = null;

	/**
	 * Shared by every instance of the panel; SetLabels fills these, either from the message lookup
	 * or from built-in defaults.
	 */
	private static String PanelDesc = null;
	private static String boxLabelText = null;
	private static String primaryboxLabelText = null;
	private WinClusterInfo wci = null;

	public WinClusterNodeSelectionPanel()
	{
		super();
	}

	@Override
	protected void initialize()
	{
		sdb.Trace("enter");
		
		wci = WinClusterInfo.getInstance();
		
		commonInit(PanelDesc);
		JLabel jBoxLabel = new JLabel(primaryboxLabelText);
		jBoxLabel.setFont(font);
		jBoxLabel.setBackground(background);
		jBoxLabel.setOpaque(true);

		JLabel jListLabel = new JLabel(boxLabelText);
		jListLabel.setFont(font);
		jListLabel.setBackground(background);
		jListLabel.setOpaque(true);

		sdb.Trace("querying nodes " + wci);
		ArrayList<WinClusterNode> nodes = wci.queryClusterNodes();
		sdb.Trace("Done querying nodes. Found " + nodes.size());

		// With an empty result nothing is added, so jList and jBox stay null; okToContinue treats
		// a null list as "nothing selected" and never reaches jBox in that case.
		if (nodes.size() > 0)
		{
			// A single model holds the node names, so an index into it is valid for both the list
			// selection and the combo's item order.
			DefaultListModel dlm = new DefaultListModel();
			for (WinClusterNode node : nodes)
			{
				dlm.addElement(node.getNodeName());
			}

			jList = new JList(dlm);								
			jList.setVisibleRowCount(5);						
			jList.setEnabled(true);							
			jList.setFont(font);						
			jListLabel.setLabelFor(jList);
			JScrollPane listScrollPane = new JScrollPane(jList);

			// The format call fills the trailing %s with an empty string, so the key ends in
			// "Cluster\\" and the saved value is named NodeList.
			String nodeList = sdb.getRegistryKey((WindowsProtocol) sdb
					.getUserRA(),
					String
							.format(
									"SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster\\%s",
									sdb.getInstanceName(), ""), "NodeList",
					"localhost", false);
			if (nodeList != null && !nodeList.equals(""))
			{
				// preselect the nodes saved in the registry
				ArrayList<Integer> indeces = new ArrayList<Integer>();

				// Saved names are separated by the sequence "|:|" (the pipes are escaped for the
				// regex), e.g. "A|:|B" gives A and B; a name missing from the model is only
				// traced, so stale entries do not stop the others from being preselected.
				for (String node : nodeList.split("\\|:\\|"))
				{
					if (dlm.contains(node))
					{
						indeces.add(dlm.indexOf(node));
					}
					else
					{
						sdb.Trace("Node " + node
								+ " no longer exists in the cluster");
					}
				}
				// setSelectedIndices needs a primitive int array, so the boxed indexes are copied
				// over one by one.
				int[] ints = new int[indeces.size()];
				for (int i = 0; i < indeces.size(); i++)
				{
					ints[i] = indeces.get(i).intValue();
				}
				jList.setSelectedIndices(ints);
			}
			
			
			
			// Built from the model's array, so the combo shows the same names in the same order
			// and starts with the first name selected.
			jBox = new JComboBox(dlm.toArray());	
			jBox.setEnabled(true);
			jBox.setFont(font);
			String primaryNodeName = sdb
					.getRegistryKey((WindowsProtocol) sdb.getUserRA(),
							String
									.format(
											"SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server\\%s\\Cluster\\%s",
											sdb.getInstanceName(), ""),
							"PrimaryNode", "localhost", false);
			// A saved primary node is applied only if it is still one of the queried nodes;
			// otherwise the combo keeps its first entry.
			if (primaryNodeName != null && !primaryNodeName.equals("")
					&& dlm.contains(primaryNodeName))
			{
				jBox.setSelectedItem(primaryNodeName);
			}

			// Node panel layout
			add(Box.createRigidArea(new Dimension(8, TEXT_FIELD_HEIGHT)));
			add(jBoxLabel);
			add(jBox);
			add(Box.createRigidArea(new Dimension(20, TEXT_FIELD_HEIGHT)));
			add(jListLabel);
			add(listScrollPane);
			add(Box.createRigidArea(new Dimension(8, TEXT_FIELD_HEIGHT)));
		}

		sdb.Trace("exit");
		return;
	}

	/**
	 * Sets the selected nodes and the primary node in the cluster info and
	 * validates the selected nodes.
	 */
	@Override
	public boolean okToContinue()
	{
		// Each later stage runs only while result is still true, so the first failing stage
		// decides the value written to $SelectNode$.
		boolean result = true;
		HashMap<WinClusterNode, Integer> results = null;

		sdb.Trace("enter");
		// Starts as "OK" and is overwritten by whichever failure is hit last.
		proxy.setVariable("$SelectNode$", "OK");

		// verify that we have at least one system selected as a node
		Object[] objects = (jList == null) ? new Object[0] : jList.getSelectedValues();
		if (objects.length == 0)
		{
			sdb.Trace("No node selected");
			proxy.setVariable("$SelectNode$", "NoneSelected");
			result = false;
		}

		if (result)
		{
			/*
			 * Compile a list of selected nodes.
			 */
			HashSet<String> selectedNodes = new HashSet<String>();
			for (Object o : objects)
			{
				selectedNodes.add(o.toString());
			}
			// The primary node is always included even if it was not picked in the list; the set
			// drops it if it was.
			selectedNodes.add(jBox.getSelectedItem().toString());
			
			// The primary node is set only after the node set has been accepted.
			result = wci.setNodesForTSM(selectedNodes);
			if (result)
			{
				result = wci.setPrimaryNode(jBox.getSelectedItem().toString());
			}

			if (!result)
			{
				sdb.Trace("Failed to set node");
				proxy.setVariable("$SelectNode$", "validateFailed");
			}
			
			if (result)
			{
				// validate the selected nodes
				results = wci.validateNodesForTSM();
				// An empty map of return codes is treated as a validation failure.
				if (results.size() == 0)
				{
					sdb.Trace("Failed to validate nodes");
					proxy.setVariable("$SelectNode$", "validateFailed");
					result = false;
				}
			}

			if (result)
			{
				// check return codes
				Iterator iterator = results.keySet().iterator();
				// Codes 705 and 706 clear result and stop the loop, while any other nonzero code
				// leaves it true, so later failing nodes overwrite $SelectNode_Node$ with their
				// own name.
				while (result && iterator.hasNext())
				{
					WinClusterNode wcn = (WinClusterNode) iterator.next();
					int status = results.get(wcn).intValue();
					switch (status)
					{
					case 0:
						break;
					case 705:
						// this means that on validate, we got a 705, which means
						// that there was no server.
						sdb.Trace("Server is not installed on " + wcn.getNodeName());
						proxy.setVariable("$SelectNode$", "NoServer");
						proxy.setVariable("$SelectNode_Node$", wcn.getNodeName());
						result = false;
						break;
					case 706:
						// this means that the server is at the wrong level
						sdb.Trace("Server is at the wrong level on " + wcn.getNodeName());
						proxy.setVariable("$SelectNode$", "WrongLevel");
						proxy.setVariable("$SelectNode_Node$", wcn.getNodeName());
						result = false;
						break;
					default:
						// some other failure
						sdb.Trace("Command Failed.... for " + wcn.getNodeName());
						proxy.setVariable("$SelectNode$", "CmdFailed");
						proxy.setVariable("$SelectNode_Node$", wcn.getNodeName());
						// keep checking the remaining nodes
						break;
					}
				}
			}
		}
		sdb.Trace("exit, result " + result);
		// The local result feeds only the trace line above; every path returns true.
		return true; // the outcome is reported through $SelectNode$
	}

	/*
	 * Here we set the actual labels that will appear in the panel.
	 * @see com.syrerio.dsm.ConfigWizard.CommonPanel#SetLabels()
	 */
	@Override
	protected void SetLabels()
	{
		sdb.Trace("enter");
		// The locale is only traced; the texts come from proxy.getValue regardless.
		String locale = proxy.substitute("$INSTALLER_LOCALE$");
		sdb.Trace("The wizard is being run in " + locale);

		// Each text falls back to an English default when the lookup returns null or an empty
		// string.
		PanelTitle = proxy.getValue("WinClusterNodeSelectionPanel.PanelTitle");
		if (PanelTitle == null || PanelTitle.length() == 0)
		{
			sdb.Trace("WinClusterNodeSelectionPanel.PanelTitle not found in msg file.");
			PanelTitle = "Select Cluster Nodes";
		}

		PanelDesc = proxy.getValue("WinClusterNodeSelectionPanel.PanelDesc");
		if (PanelDesc == null || PanelDesc.length() == 0)
		{
			sdb.Trace("WinClusterNodeSelectionPanel.PanelDesc not found in msg file.");
			PanelDesc = "All known nodes in this cluster are displayed.";
		}

		boxLabelText = proxy
				.getValue("WinClusterNodeSelectionPanel.BoxLabel");
		if (boxLabelText == null || boxLabelText.length() == 0)
		{
			sdb.Trace("WinClusterNodeSelectionPanel.BoxLabel not found in msg file.");
			boxLabelText = "*Select nodes to use:";
		}

		primaryboxLabelText = proxy
				.getValue("WinClusterNodeSelectionPanel.primaryBoxLabel");
		if (primaryboxLabelText == null || primaryboxLabelText.length() == 0)
		{
			sdb.Trace("WinClusterNodeSelectionPanel.primaryBoxLabel not found in msg file.");
			primaryboxLabelText = "*Select the primary node:";
		}

		sdb.Trace("exit");
	}

}
