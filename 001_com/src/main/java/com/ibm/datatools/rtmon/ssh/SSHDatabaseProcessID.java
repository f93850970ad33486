/*
 * One database process: the partition member it belongs to, its name, and its process id string,
 * which AIXSSHHelper copies into that host's connection.
 */
package com.ibm.datatools.rtmon.ssh;

public class SSHDatabaseProcessID {
	private int    _member;
	private String _processName;
	private String _processID;
	
	public int getMember() {
		return _member;
	}
	
	public void setMember(int member) {
		_member = member;
	}
	
	public String getProcessName() {
		return _processName;
	}
	
	public void setProcessName(String processName) {
		_processName = processName;
	}
	
	public String getProcessID() {
		return _processID;
	}
	
	public void setProcessID(String processID) {
		_processID = processID;
	}
}
