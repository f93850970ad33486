/*
 * Serializable bean for one host to sample: the address to connect to, host name, login, how many
 * partition members share the host, and the process ids gathered from all of them.
 */
package com.ibm.datatools.rtmon.ssh;

import java.io.Serializable;
import java.util.ArrayList;

public class SSHConnection  implements Serializable{
	private static final long _serialVersionUID = -3834926113815502617L;
	private String 			_ip;
	private String 			_hostName;
	private String			_userName;
	private String 			_passWord;	
	/**
	 * Number of partitions merged into this connection; it starts at 1 and grows by one per extra
	 * partition on the same host.
	 */
	private int    			_memberNum;
	/**
	 * AIXSSHHelper appends to this list in place through getProcesses, so the getter hands out the
	 * stored list itself.
	 */
	private ArrayList<String> _processes;
	
	public String getIp() {
		return _ip;
	}
	
	public void setIp(String ip) {
		_ip = ip;
	}
	
	public String getHostName() {
		return _hostName;
	}
	public void setHostName(String hostName) {
		_hostName = hostName;
	}
	public String getUserName() {
		return _userName;
	}
	public void setUserName(String userName) {
		_userName = userName;
	}
	public String getPassWord() {
		return _passWord;
	}
	public void setPassWord(String passWord) {
		_passWord = passWord;
	}
	public int getMemberNum() {
		return _memberNum;
	}
	public void setMemberNum(int memberNum) {
		_memberNum = memberNum;
	}
	public ArrayList<String> getProcesses() {
		return _processes;
	}
	public void setProcesses(ArrayList<String> processes) {
		_processes = processes;
	}

}
