/*
 * Connection settings for the master host: its IP, login, password, and the list of partition
 * profiles that AIXSSHHelper groups by host name.
 */
package com.ibm.datatools.rtmon.ssh;

import java.util.ArrayList;

public class SSHIPProfile {
	private String _IP; 
	private String _username;
	private String _password;
	private ArrayList<SSHPartionProfile> _partions;
	
	/**
	 * Accepts a raw ArrayList and stores it without checking its element type.
	 */
	public SSHIPProfile(String IP, String username, String password, ArrayList partions) {
		_IP = IP;
		_username = username;
		_password = password;
		_partions = partions;
	}
	
	public ArrayList<SSHPartionProfile> getPartions() {
		return _partions;
	}
	
	public void setPartions(ArrayList<SSHPartionProfile> partions) {
		_partions = partions;
	}
	
	public String getIP() {
		return _IP;
	}
	
	public void setIP(String ip) {
		_IP = ip;
	}
	
	public String getUsername() {
		return _username;
	}
	
	public void setUsername(String username) {
		_username = username;
	}
	
	public String getPassword() {
		return _password;
	}
	
	public void setPassword(String password) {
		_password = password;
	}
	
	/**
	 * The partition list is passed by reference, so the copy and the original share one list.
	 */
	public SSHIPProfile clone() {
		SSHIPProfile valuesCopy = new SSHIPProfile(_IP, _username, _password, _partions);
		
		return valuesCopy;
	}
}
