/*
 * Collects CPU figures from one or more hosts over SSH and combines them into one six-slot array.
 * getSystemAndDatabaseCPUs groups the partitions of the SSHIPProfile into one SSHConnection per
 * host name, each carrying the process ids of every member on that host. It then runs one
 * SSHCallable per host in a fixed pool of daemon threads, with all of them sharing a single
 * SSHMaster. Finally it sums the per-host results and divides by the number of hosts that returned
 * a usable sample. Call setDatabaseProcessIDs and setConnectionProfiles before
 * getSystemAndDatabaseCPUs, because it reads both fields without checking them. The master session
 * is opened before any task is submitted, and the finally block both disconnects it and shuts the
 * pool down.
 */
package com.ibm.datatools.rtmon.ssh;

import com.ibm.datatools.rtmon.engine.IRtmonLog;
import com.ibm.datatools.rtmon.engine.RtmonException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class AIXSSHHelper {
	private IRtmonLog 											_log;
	private static final String 								_class = "AIXSSHHelper::";
    
	private SSHIPProfile 										_sshIPProfile;
	/**
	 * Lists of database process ids; for each partition, one list is looked up through its member
	 * and its ids are copied into that host's connection.
	 */
	private HashMap<String, ArrayList<SSHDatabaseProcessID>> 	_sshDatabaseProcessIDs;
	
	public AIXSSHHelper(IRtmonLog log){
		_log = log;
	}
	
	public void setDatabaseProcessIDs(HashMap<String, ArrayList<SSHDatabaseProcessID>> sshDatabaseProcessIDs) {
		_sshDatabaseProcessIDs = sshDatabaseProcessIDs;
	}
	
	public void setConnectionProfiles(SSHIPProfile sshIPProfile) {
		_sshIPProfile = sshIPProfile;
	}
	
	/*
	 * return the database process CPU, 0, and the system user, sys, iowait and idle CPU,
	 * averaged over the hosts with valid results
	 */
	public double[] getSystemAndDatabaseCPUs() throws RtmonException {
		String _method = "getSystemAndDatabaseCPUs: ";
		if(_log.logTraceIsActive())
			_log.logTrace(_class + _method);
		
		// Slot 0 accumulates the summed process CPU of every host, slot 1 stays 0, and slots 2 to
		// 5 accumulate user, sys, iowait and idle CPU in that order.
		double[] systemAndDatabaseCPUs = new double[6];
		ExecutorService pool = null;
		SSHMaster master = null;
		try {
			String masterIp       = _sshIPProfile.getIP();
			String masterUserName = _sshIPProfile.getUsername();
			String masterPassword = _sshIPProfile.getPassword();
			
			HashMap<String, SSHConnection> threadInput = new HashMap<String, SSHConnection>();
			// With a single partition, the profile IP serves as both ip and host name of the
			// connection, but the map key is the partition's own host name.
			if(_sshIPProfile.getPartions().size() == 1){
				SSHPartionProfile partition = null;
				String ip = _sshIPProfile.getIP();
				SSHConnection connection = new SSHConnection();
				connection.setIp(ip);
				
				partition = _sshIPProfile.getPartions().get(0);
				connection.setHostName(ip);
				connection.setUserName(_sshIPProfile.getUsername());
				connection.setPassWord(_sshIPProfile.getPassword());
				connection.setMemberNum(1);
				
				ArrayList<String> processes = new ArrayList<String>();
				for (SSHDatabaseProcessID sshProcObj: _sshDatabaseProcessIDs.get(partition.getMember())) {
					processes.add(sshProcObj.getProcessID());
				}
				connection.setProcesses(processes);
				// If the profile IP is null, nothing is queued, so poolSize becomes 0, which
				// newFixedThreadPool rejects with IllegalArgumentException; that surfaces as
				// RtmonException.
				if(ip != null)
				{
					threadInput.put(partition.getHostName(), connection);
				}
				
				connection.setProcesses(processes);
			} else {
				// combine several partitions with same hostname into one connection
				for(SSHPartionProfile profile: _sshIPProfile.getPartions()) {
					// The first partition seen for a host creates its connection, using the host
					// name as the ip to reach.
					if(!threadInput.containsKey(profile.getHostName())){
						String  ip = profile.getHostName();
						SSHConnection connection = new SSHConnection();
						connection.setIp(ip);
						connection.setHostName(profile.getHostName());
						connection.setUserName(_sshIPProfile.getUsername());
						connection.setPassWord(_sshIPProfile.getPassword());
						connection.setMemberNum(1);
						
						ArrayList<String> processes = new ArrayList<String>();
						for (SSHDatabaseProcessID sshProcObj: _sshDatabaseProcessIDs.get(profile.getMember())) {
							processes.add(sshProcObj.getProcessID());
						}
						connection.setProcesses(processes);
						if(ip != null)
						{
							threadInput.put(profile.getHostName(), connection);
						}
						
						connection.setProcesses(processes);
					} else {
						// Each later partition on the same host adds one to memberNum and appends
						// its ids to the existing list. For example, three partitions on hostA
						// yield one connection with memberNum 3 that carries all three members'
						// process ids.
						SSHConnection connection = threadInput.get(profile.getHostName());
						connection.setMemberNum(connection.getMemberNum() + 1);
						
						ArrayList<String> processes = connection.getProcesses();
						for (SSHDatabaseProcessID sshProcObj: _sshDatabaseProcessIDs.get(profile.getMember())) {
							processes.add(sshProcObj.getProcessID());
						}
						connection.setProcesses(processes);
						
						threadInput.put(profile.getHostName(), connection);
					}
				}
			}
			
			// One thread per distinct host, so every host is sampled concurrently.
			int poolSize = threadInput.size();
			// Daemon threads, as every thread of the engine: a task still waiting for a host when
			// monitoring stops does not keep the JVM up.
			pool  = Executors.newFixedThreadPool(poolSize, task -> {
				Thread thread = new Thread(task);
				thread.setDaemon(true);
				return thread;
			});
			
			Map<String, Future> resultMap = new HashMap<String, Future>();
			
			// All tasks reach their hosts through this one master session.
			master = new SSHMaster(masterIp, masterUserName, masterPassword, _log);
			
			// connect to master
			master.connect2Master();
			
			for(String hostName: threadInput.keySet())
			{	
				Callable sshTask = new SSHCallable(master, threadInput.get(hostName));
				Future result = pool.submit(sshTask);
				
				resultMap.put(hostName, result);
			}
			
			// The divisor starts at the number of hosts and drops by one for each sample whose
			// four system values are all zero.
			int validSize = resultMap.size();
			for(Map.Entry<String, Future> entry: resultMap.entrySet())
			{
				// get blocks until that host's task finishes. A failure inside the task arrives as
				// an ExecutionException and is rethrown as RtmonException by the catch below.
				SSHCPUResult sshCPUResult = (SSHCPUResult)entry.getValue().get();
				if(sshCPUResult != null)
				{
					// An all-zero sample is still added, contributing zeros, but it is left out of
					// the divisor. For example, host A with user 40 and host B with all zeros give
					// validSize 1, so slot 2 stays 40.
					if(sshCPUResult.getSysUserCPU() == 0 &&	sshCPUResult.getSysSysCPU() == 0
						&& sshCPUResult.getSysIOwaitCPU() == 0 && sshCPUResult.getSysIdleCPU() == 0)
					{
						validSize--;
					}
					
					double sum = 0;
					if(sshCPUResult.getProcessCPUs() != null)
					{
						for(Double d: sshCPUResult.getProcessCPUs())
						{
							double processCPU = d.doubleValue();
							sum += processCPU;
						}
					}
					
					systemAndDatabaseCPUs[0] = systemAndDatabaseCPUs[0] + sum;
					systemAndDatabaseCPUs[1] = 0;
					systemAndDatabaseCPUs[2] = systemAndDatabaseCPUs[2] + sshCPUResult.getSysUserCPU();
					systemAndDatabaseCPUs[3] = systemAndDatabaseCPUs[3] + sshCPUResult.getSysSysCPU();
					systemAndDatabaseCPUs[4] = systemAndDatabaseCPUs[4] + sshCPUResult.getSysIOwaitCPU();
					systemAndDatabaseCPUs[5] = systemAndDatabaseCPUs[5] + sshCPUResult.getSysIdleCPU();
				}
			}
			
			// Division happens only for two or more valid hosts; with one, the sums already equal
			// that host's values, and 0 skips dividing. For example, idle 60, 70 and 80 on three
			// hosts give 210 / 3 = 70.
			if(validSize > 1)
			{
				systemAndDatabaseCPUs[0] = systemAndDatabaseCPUs[0] / validSize;
				systemAndDatabaseCPUs[1] = 0;
				systemAndDatabaseCPUs[2] = systemAndDatabaseCPUs[2] / validSize;
				systemAndDatabaseCPUs[3] = systemAndDatabaseCPUs[3] / validSize;
				systemAndDatabaseCPUs[4] = systemAndDatabaseCPUs[4] / validSize;
				systemAndDatabaseCPUs[5] = systemAndDatabaseCPUs[5] / validSize;
			}
		} catch (Exception ex) {
			// The new exception carries the original's message and its cause, not the original
			// exception itself.
			throw new RtmonException(ex.getMessage(), ex.getCause());
		} finally {
			if (master != null)
				master.disconnectMasterSession();
			if (pool != null)
				pool.shutdown();	
		}
		return systemAndDatabaseCPUs;
	}
}
