/*
 * Builds shell command strings for remote sampling: topas run through ssh on another host or
 * directly on the same host, and a single ping followed by an echo of the end marker.
 */
package com.ibm.datatools.rtmon.ssh;

public class SSHCommand {
	public static final String VMSTAT_COMMAND    	= "vmstat 1 2";
	public static final String PSSTAT_COMMAND    	= "ps -o 'pcpu' -p ";
	public static final String TOPAS_COMMAND	 	= " set terminal type vt100; topas -i 1 -p 50 ";
	public static final String PING		 			= "ping -c 1 ";
	public static final String SSH					= "ssh ";
	public static final String SEMICOLON	     	= ";";
	public static final String END      			= "echo CommandEND";
	/**
	 * SSHExecuter.isEnd treats a trimmed output line equal to this, ignoring case, as the end of
	 * output; END prints it.
	 */
	public static final String END_FLAG			= "CommandEND";
	public static final String TOPAS_FLAG			= "\"h\"";
	public static final String TOPAS_FLAG_M			= "Total";
	
	public static String getCommand4HostTopas(SSHConnection connection) {
		// For example, ip hostA gives "ssh hostA  set terminal type vt100; topas -i 1 -p 50 ;",
		// with a doubled space because TOPAS_COMMAND starts with one.
		String command = SSH + connection.getIp() + " " + TOPAS_COMMAND;
		command += SEMICOLON;
		return command;
	}
	
	public static String getCommand4SameHostTopas(SSHConnection connection) {
		String command = TOPAS_COMMAND;
		command += SEMICOLON;
		return command;
	}
	
	public static String getCommand4Ping(String hostName) {
		// For example, hostA gives "ping -c 1 hostA;echo CommandEND".
		return PING + hostName + SEMICOLON + END;
	}
}
