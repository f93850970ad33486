/*
 * Holds one SSH session to a master host and runs commands over it through SSHExecuter.
 * connect2Master opens the session. getIP4Host resolves a host name by parsing ping output,
 * reusing a master channel kept in a field. executeHostCommand opens a new exec channel on each
 * call, runs a CPU-sampling command built by SSHCommand, and parses the text into an SSHCPUResult.
 * getIP4Host reconnects by itself when needed, but executeHostCommand only returns an empty result
 * when no session is connected.
 */
package com.ibm.datatools.rtmon.ssh;

import com.ibm.datatools.rtmon.engine.IRtmonLog;
import com.ibm.datatools.rtmon.engine.RtmonException;
import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SSHMaster
{
	private IRtmonLog _log;
	
	private static final String _class = "SSHMaster::";
	private String _ip;
	private String _userName;
	private String _passWord;
	
	/**
	 * Stays null until connect2Master runs, and is set back to null by disconnectMasterSession.
	 */
	private Session _masterSession = null;
	/**
	 * Only getIP4Host uses this channel; it is reopened whenever it is null or disconnected.
	 */
	private Channel _masterChannel = null;
	private SSHExecuter _sshExecuter = null;
	
	
	public SSHMaster(String ip, String userName, String passWord, IRtmonLog log)
	{
		_ip = ip;
		_userName = userName;
		_passWord = passWord;
		_log = log;
		_sshExecuter = new SSHExecuter(_log);
	}
	
	public void connect2Master() throws JSchException 
	{
		String _method = "connect2Master: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
		_masterSession = createMasterSession(_ip,_userName,_passWord);
	}
	
	/*
	 * Runs a ping for the host name on the master channel and extracts the IPv4 address from the ping header.
	 */
	public String getIP4Host(String hostName) throws RtmonException, JSchException {
		String _method = "getIP4Host: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		// Reconnects lazily, so getIP4Host also works after disconnectMasterSession or before any
		// connect2Master call.
		if (_masterSession == null || !_masterSession.isConnected())
			this.connect2Master();
		
		if (_masterChannel == null || !_masterChannel.isConnected())
			_masterChannel = openMasterChannel();
		String ip = null;
		String command = SSHCommand.getCommand4Ping(hostName);
		String pingResult = _sshExecuter.execCommand(this._masterChannel, command);
		
		String matcherStr = null;
		Pattern pattern = Pattern.compile("PING .* \\((25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\.(25[0-5]|2[0-4]\\d|[0-1]\\d{2}|[1-9]?\\d)\\)");
		Matcher matcher = pattern.matcher(pingResult);
		
		
		if (matcher.find()){
			matcherStr = pingResult.substring(matcher.start(),matcher.end());
			ip = matcherStr.substring(matcherStr.indexOf("(")+1, matcherStr.indexOf(")"));
		}
		return ip;
	}
	
	public SSHCPUResult executeHostCommand(SSHConnection connection) {
		
		String _method = "executeHostCommand: ";
		
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
    	SSHCPUResult result = new SSHCPUResult();
    	ArrayList<Double> processCPUs = new ArrayList<Double>();
    	result.setProcessCPUs(processCPUs);
    	
    	Channel channel = null;
    	
    	try
    	{
    		if (_log.logTraceIsActive())
    			_log.logTrace(_class + _method + " Run Command on " + connection.getHostName());

    		String command = null;
    		boolean sameHost = false;
    		// The target counts as the master itself when the configured address equals the
    		// connection's IP or host name, ignoring case. In that case the same-host command is
    		// used and sameHost is passed on to the executer.
    		if (!_ip.equalsIgnoreCase(connection.getIp()) && !_ip.equalsIgnoreCase(connection.getHostName()))
    		{
    			command = SSHCommand.getCommand4HostTopas(connection);
    		}
    		else
    		{
    			command = SSHCommand.getCommand4SameHostTopas(connection);
    			sameHost = true;
    		}
    		
    		channel = openExecChannel();
    		
    		// When the master session is not connected, the result is returned with default system
    		// values and an empty process list.
    		if (channel == null)
    		{
    			if (_log.logErrorIsActive())
    				_log.logError(_class + _method + " open channel to " + connection.getHostName() + " failed.");
    			return result;
    		}
    		
    		String commandResult = _sshExecuter.execCommand(channel, command, this._userName,this._passWord,sameHost);
    		if (_log.logTraceIsActive())
    			_log.logTrace(_class + _method + " Get result from " + connection.getHostName() + ": \n\n" + commandResult);
    		
    		//Start to handle the result;
    		String[] resultLines = commandResult.split("\n");
    		
			// Only the first line holding four numbers supplies the system CPU figures; later
			// lines skip that check.
			boolean isCPUFound = false;
			int isProcessesFound = 0;
    		
    		for(String resultLine : resultLines){
    			
    			if (!isCPUFound){
					// Expects four whitespace-separated decimals in the order user, sys, iowait,
					// idle. For example, "12.0 3.5 0.2 84.3" sets user 12.0, sys 3.5, iowait 0.2
					// and idle 84.3.
					Pattern cpu_pattern = Pattern.compile("[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]* +[0-9]+\\.?[0-9]*");
					Matcher cpu_matcher = cpu_pattern.matcher(resultLine.trim());
					
					String cpu_matcherStr = null;
					if (cpu_matcher.find()){
						cpu_matcherStr = resultLine.trim().substring(cpu_matcher.start(),cpu_matcher.end());
						isCPUFound = true;
						String[] cpuResults = cpu_matcherStr.trim().split(" +");
						if (cpuResults.length >= 4) {
							result.setSysIdleCPU(Double.parseDouble(cpuResults[3].trim()));
							result.setSysIOwaitCPU(Double.parseDouble(cpuResults[2].trim()));
							result.setSysSysCPU(Double.parseDouble(cpuResults[1].trim()));
							result.setSysUserCPU(Double.parseDouble(cpuResults[0].trim()));
						}
					}
    			}
				
				if (isProcessesFound == 0){
					String[] processResults = resultLine.trim().split(" +");
					// Rows with four or fewer columns cannot be process rows and are skipped.
					if (processResults.length <= 4)
         				continue;
					boolean isDB2ProcessID = false;
					int position = 0;
					// Checks the first three columns against each process ID from the connection.
					// A column matches when it equals the ID or ends with it after a non-digit, so
					// "1234" matches "1234" and "p/1234" but not "51234".
					for(int col=0; col<3 && !isDB2ProcessID; col++){
						String processID = processResults[col].trim();
						Iterator iterator = connection.getProcesses().iterator();
						while(iterator.hasNext()){
							String db2processID = (String)iterator.next();
							if (db2processID != null && processID.matches("(.*\\D)?" + db2processID)) {
								isDB2ProcessID = true;
								position = col;
								break;
							}
						}
					}
					if (isDB2ProcessID) {
						try{
							// The CPU value is read from the column right after the matched ID.
							// For "db2sysc 1234 7.5 x y", a match in column 1 adds 7.5. A
							// non-numeric value is logged and that row is skipped.
							Double psResult = Double.parseDouble(processResults[position+1].trim());
							processCPUs.add(psResult);
						}catch(NumberFormatException nfe){
							if (_log.logErrorIsActive())
								_log.logError(_class + _method + " parse db2 processes cpu failed.",nfe);			
						}
					}
				}
    		}//End of for loop
    		
    		if (_log.logTraceIsActive()) {
    			_log.logTrace(_class + _method + " ssh for CPUs commands and results.");
    			_log.logTrace(_class + _method + " command:" + command);
    			_log.logTrace(_class + _method + " commandResult:" + commandResult);
    			_log.logTrace(_class + _method + " sys user cpu:" + result.getSysUserCPU());
    			_log.logTrace(_class + _method + " sys sys cpu:" + result.getSysSysCPU());
    			_log.logTrace(_class + _method + " sys iowait cpu:" + result.getSysIOwaitCPU());
    			_log.logTrace(_class + _method + " sys idle cpu:" + result.getSysIdleCPU());
    			for(Double pcpu : result.getProcessCPUs())
    				_log.logTrace(_class + _method + " process cpu:" + pcpu);
    		}
    	}
    	catch(Exception ex) {
    		String errorMsg = _class + _method + "Exception occurred in executeHostCommand by ssh.";
    		_log.logError(errorMsg,ex);
    	}finally{
    		// The channel is opened per call, so it is always disconnected here, even after an
    		// error.
    		if (channel != null) {
    			try{
    				channel.disconnect();
    			}catch(Exception e){}
    		}
    	}
    	return result;
	}
	
	public void disconnectMasterSession()
	{	
		String _method = "disconnectMasterSession: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
		// Errors while disconnecting are ignored.
		try
		{
			if (_masterChannel != null && _masterChannel.isConnected()){
				_masterChannel.disconnect();
			}
			_masterChannel = null;
			
			if (_masterSession != null && _masterSession.isConnected()){
				_masterSession.disconnect();
			}
			_masterSession = null;
		}
		catch (Exception e)
		{
			
		} 
	}
	
	private Channel openMasterChannel() throws JSchException
	{
		String _method = "openMasterChannel: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
		if (_masterSession != null && _masterSession.isConnected())
		{
			// Opens an exec channel with a vt100 pseudo-terminal of 4000 columns by 1000 rows. It
			// returns null when the session is not connected.
			Channel channelExec = _masterSession.openChannel("exec");
			((ChannelExec)channelExec).setPty(true);
			((ChannelExec)channelExec).setPtyType("vt100");
			((ChannelExec)channelExec).setPtySize(4000,1000,0,0);
			return channelExec;
		}
		
		return null;
	}
	
	private Channel openExecChannel() throws JSchException
	{
		String _method = "openExecChannel: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
		if (_masterSession != null && _masterSession.isConnected())
		{
			// Uses the same settings as openMasterChannel, but the channel is not stored, so the
			// caller owns it and must disconnect it.
			Channel channelExec = _masterSession.openChannel("exec");
			((ChannelExec)channelExec).setPty(true);
			((ChannelExec)channelExec).setPtyType("vt100");
			((ChannelExec)channelExec).setPtySize(4000,1000,0,0);
			return channelExec;
		}
		
		return null;
	}
	
	/**
	 * Creates the master session to the given host.
	 * 
	 */
	private Session createMasterSession(String host, String username, String password) throws JSchException 
	{
		String _method = "createMasterSession: ";
		if (_log.logTraceIsActive())
			_log.logTrace(_class + _method );
		
		JSch jsch = new JSch();
		try 
		{
			// Because StrictHostKeyChecking is set to "yes", hosts missing from this known_hosts
			// file are rejected. The connection uses port 22, a 60-second timeout, and the
			// password through both SSHUserInfo and setPassword.
			jsch.setKnownHosts("~/.ssh/known_hosts");
			Session session = jsch.getSession(username, host, 22);
			UserInfo user = new SSHUserInfo(username, password);
			session.setUserInfo(user);
			Properties prop = new Properties();
			prop.setProperty("StrictHostKeyChecking", "yes");
			session.setConfig(prop);
			session.setPassword(password);
			session.connect(60 * 1000);
			return session;	
		}catch(JSchException ex)
		{
			throw ex;
		}
	}
}
