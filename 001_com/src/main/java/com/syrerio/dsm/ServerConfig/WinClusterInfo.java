/*
 * Finds the Windows failover cluster that this machine belongs to and records which nodes, group
 * and resources are chosen for the server. Every query runs one PowerShell command in a new local
 * Windows session and parses the trimmed, non-empty output lines. The chosen state builds up in
 * order: setNodesForTSM, then setPrimaryNode (which picks only from those nodes), then
 * setGroupForTSM, then queryClusterGroupResources. The has* and get*Resource checks read the
 * resource list from the last query only. validateNodesForTSM and getDb2mscsConfig then use the
 * chosen nodes, the primary node and the group together with the ServerDB singleton.
 */
package com.syrerio.dsm.ServerConfig;

import com.ibm.tivoli.remoteaccess.LocalWindowsProtocol;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * The Windows failover cluster this machine belongs to, read with the cluster's PowerShell
 * commands through a local Windows session, and the nodes, group and resources chosen for the
 * server. getInstance returns null where the machine is in no cluster.
 */
public class WinClusterInfo
{
  /**
   * This is the registry key under which validateNodesForTSM reads each node's server Path and
   * PTFLevel.
   */
  private static final String KEY_BASE = "SOFTWARE\\IBM\\ADSM\\CurrentVersion\\Server";
  private static WinClusterInfo _myInstance = null;

  private final ArrayList<WinClusterNode> nodesForTSM = new ArrayList<WinClusterNode>();
  private WinClusterNode primaryNode = null;
  private WinClusterGroup tsmGroup = null;
  private ArrayList<WinClusterResource> groupResources = new ArrayList<WinClusterResource>();

  public static synchronized WinClusterInfo getInstance()
  {
    // When the machine is in no cluster, the field stays null, so every later call checks again
    // and each check runs PowerShell.
    if (_myInstance == null && isClusterEnvironment())
      _myInstance = new WinClusterInfo();
    return _myInstance;
  }

  /** True on Windows when the cluster service answers with the cluster's name. */
  public static boolean isClusterEnvironment()
  {
    if (!System.getProperty("os.name").toLowerCase().startsWith("windows"))
      return false;
    // The machine counts as clustered only when the command exits with 0 and prints at least one
    // non-blank line.
    return powerShell("(Get-Cluster).Name").size() > 0;
  }

  /** Runs a PowerShell command on this machine; returns its non-empty output lines (none on failure). */
  private static ArrayList<String> powerShell(String cmd)
  {
    ArrayList<String> lines = new ArrayList<String>();
    try
    {
      WindowsProtocol wp = new LocalWindowsProtocol();
      wp.beginSession();
      ProgramOutput po;
      try
      {
        // The command loads the FailoverClusters module each time because -NoProfile skips any
        // profile that might load it.
        po = wp.run("powershell -NoProfile -Command \"Import-Module FailoverClusters; " + cmd + "\"");
      }
      finally
      {
        // The session is closed in finally, so it also ends when run throws; the exception then
        // goes to the outer catch and an empty list is returned.
        wp.endSession();
      }
      // A non-zero exit code gives an empty list, which is the same result as a command with no
      // output. The split on "\r?\n" handles both Windows and Unix line endings.
      if (po.getReturnCode() == 0)
        for (String l : po.getStdout().split("\r?\n"))
          if (l.trim().length() > 0) lines.add(l.trim());
    }
    catch (Exception e)
    {
      Trace("powershell failed: " + e);
    }
    return lines;
  }

  private static void Trace(String msg)
  {
    ServerDB sdb = ServerDB.getInstance();
    // The message is written only when a ServerDB instance exists. It is always labelled with the
    // method name "powerShell".
    if (sdb != null) sdb.Trace(WinClusterInfo.class.getName(), "powerShell", msg);
  }

  private static String first(String cmd)
  {
    ArrayList<String> l = powerShell(cmd);
    // This returns null when the command failed or printed nothing.
    return l.isEmpty() ? null : l.get(0);
  }

  public ArrayList<WinClusterNode> queryClusterNodes()
  {
    ArrayList<WinClusterNode> nodes = new ArrayList<WinClusterNode>();
    for (String l : powerShell("Get-ClusterNode | ForEach-Object { $_.Name + '|' + [int]$_.State }"))
    {
      String[] p = l.split("\\|");
      // Each line looks like "NAME|state", where the state is cast to an int in PowerShell. If a
      // line has no "|" part, the state defaults to 1.
      nodes.add(new WinClusterNode(p[0], p.length > 1 ? Integer.parseInt(p[1]) : 1));
    }
    return nodes;
  }

  public ArrayList<WinClusterGroup> queryClusterGroups()
  {
    ArrayList<WinClusterGroup> groups = new ArrayList<WinClusterGroup>();
    for (String l : powerShell("Get-ClusterGroup | ForEach-Object { $_.Name }"))
      groups.add(new WinClusterGroup(l));
    return groups;
  }

  /** The resources of the group chosen for the server (empty until one is chosen). */
  public ArrayList<WinClusterResource> queryClusterGroupResources()
  {
    // The list is replaced on every call, even when no group is chosen, so the has* checks always
    // reflect the most recent query.
    groupResources = new ArrayList<WinClusterResource>();
    if (tsmGroup == null) return groupResources;
    for (String l : powerShell("Get-ClusterResource | Where-Object { $_.OwnerGroup.Name -eq '"
        + tsmGroup.getGroupName().replace("'", "''") + "' } | ForEach-Object { $_.Name + '|' + $_.ResourceType.Name }"))
    {
      String[] p = l.split("\\|");
      // Each line holds the resource name and its type name joined by "|". The type becomes ""
      // when the "|" part is missing, and ofType never matches "".
      groupResources.add(new WinClusterResource(p[0], p.length > 1 ? p[1] : ""));
    }
    return groupResources;
  }

  public boolean setNodesForTSM(Set<String> names)
  {
    // The list is cleared before matching, so a failed call leaves only the names that did match.
    // For example, names {N1, N2} against cluster nodes N1 and N3 keep [N1] and return false,
    // because 1 ≠ 2.
    nodesForTSM.clear();
    for (WinClusterNode n : queryClusterNodes())
      if (names.contains(n.getNodeName())) nodesForTSM.add(n);
    return !names.isEmpty() && nodesForTSM.size() == names.size();
  }

  public boolean setPrimaryNode(String name)
  {
    primaryNode = null;
    // The choice is made only among the nodes set by setNodesForTSM. Every node's flag is reset,
    // so at most the matching nodes stay primary, and the last match wins.
    for (WinClusterNode n : nodesForTSM)
    {
      n.setIsPrimary(n.getNodeName().equals(name));
      if (n.isPrimary()) primaryNode = n;
    }
    return primaryNode != null;
  }

  public boolean setGroupForTSM(String name)
  {
    // The earlier choice is dropped first, so an unknown name leaves no group chosen. The resource
    // list is not refreshed until queryClusterGroupResources is called again.
    tsmGroup = null;
    for (WinClusterGroup g : queryClusterGroups())
      if (g.getGroupName().equals(name)) tsmGroup = g;
    return tsmGroup != null;
  }

  /**
   * Per chosen node: 0 when the server is installed at the primary node's level, 705 when no
   * server is installed, 706 when its level differs, 1 when the node cannot be asked.
   */
  public HashMap<WinClusterNode, Integer> validateNodesForTSM()
  {
    HashMap<WinClusterNode, Integer> results = new HashMap<WinClusterNode, Integer>();
    ServerDB sdb = ServerDB.getInstance();
    // When no primary node is set, or its PTFLevel cannot be read, level is null. The level check
    // is then skipped, and any node with a Path gets 0.
    String level = primaryNode == null ? null
        : sdb.getRegistryKey(primaryNode.getConnection(), KEY_BASE, "PTFLevel", primaryNode.getNodeName(), false);
    for (WinClusterNode n : nodesForTSM)
    {
      WindowsProtocol wp = n.getConnection();
      // A node without an open session gets 1, and its registry is not read.
      if (!wp.inSession()) { results.put(n, 1); continue; }
      String path = sdb.getRegistryKey(wp, KEY_BASE, "Path", n.getNodeName(), true);
      String ptf = sdb.getRegistryKey(wp, KEY_BASE, "PTFLevel", n.getNodeName(), false);
      // A missing or empty Path means that no server is installed, and this is checked before the
      // level check.
      if (path == null || path.length() == 0) results.put(n, 705);
      else if (level != null && !level.equals(ptf)) results.put(n, 706);
      else results.put(n, 0);
    }
    return results;
  }

  public ArrayList<WinClusterNode> getNodesForTSM()      { return nodesForTSM; }
  public WinClusterNode getPrimaryNode()                 { return primaryNode; }
  public WinClusterGroup getTsmResourceGroup()           { return tsmGroup; }

  private ArrayList<WinClusterResource> ofType(String type)
  {
    ArrayList<WinClusterResource> r = new ArrayList<WinClusterResource>();
    for (WinClusterResource res : groupResources)
      if (res.getResourceType().equalsIgnoreCase(type)) r.add(res);
    return r;
  }

  public ArrayList<WinClusterResource> getTsmGroupDiskResources() { return ofType("Physical Disk"); }
  public WinClusterResource getDb2ServerResource()
  {
    ArrayList<WinClusterResource> r = ofType("DB2 Server");
    return r.isEmpty() ? null : r.get(0);
  }
  public boolean hasTsmResource()         { return !ofType("TSM Server").isEmpty(); }
  public boolean hasDb2ServerResource()   { return getDb2ServerResource() != null; }
  public boolean hasDb2ShareResource()    { return !ofType("File Share").isEmpty(); }
  public boolean hasDiskResource()        { return !getTsmGroupDiskResources().isEmpty(); }
  public boolean hasIpAddressResource()   { return !ofType("IP Address").isEmpty(); }
  public boolean hasNetworkNameResource() { return !ofType("Network Name").isEmpty(); }

  /** True when the path lies on a disk of the server's group (drive letter match). */
  public boolean isValidSharedPath(String path)
  {
    if (path == null || path.length() < 2 || tsmGroup == null) return false;
    // The drive is the first two characters in upper case; for example, "e:\tsm\db" gives "E:". It
    // is matched against the start of each partition path of the group's Physical Disk resources.
    String drive = path.substring(0, 2).toUpperCase();
    for (String l : powerShell("Get-ClusterResource | Where-Object { $_.OwnerGroup.Name -eq '"
        + tsmGroup.getGroupName().replace("'", "''") + "' -and $_.ResourceType.Name -eq 'Physical Disk' }"
        + " | Get-CimAssociatedInstance -ResultClassName MSCluster_DiskPartition -Namespace root/MSCluster"
        + " | ForEach-Object { $_.Path }"))
      if (l.toUpperCase().startsWith(drive)) return true;
    return false;
  }

  public String getClusterName()        { return first("(Get-Cluster).Name"); }
  public String getClusterNetworkName() { return first("(Get-ClusterResource 'Cluster Name' | Get-ClusterParameter Name).Value"); }
  public String getClusterIPAddress()   { return first("(Get-ClusterResource 'Cluster IP Address' | Get-ClusterParameter Address).Value"); }
  public String getClusterIpSubnet()    { return first("(Get-ClusterResource 'Cluster IP Address' | Get-ClusterParameter SubnetMask).Value"); }

  /** The db2mscs configuration that clusters the instance into the server's group. */
  public String getDb2mscsConfig()
  {
    ServerDB sdb = ServerDB.getInstance();
    StringBuilder sb = new StringBuilder();
    // The instance name is written in upper case. Each entry ends with "\n".
    sb.append("DB2_INSTANCE = ").append(sdb.getInstanceName().toUpperCase()).append("\n");
    sb.append("CLUSTER_NAME = ").append(getClusterName()).append("\n");
    sb.append("GROUP_NAME = ").append(tsmGroup.getGroupName()).append("\n");
    for (WinClusterNode n : nodesForTSM)
      if (!n.isPrimary()) sb.append("DB2_NODE = 0 ").append(n.getNodeName()).append("\n");
    return sb.toString();
  }
}
