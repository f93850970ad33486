/*
 * A plain mutable holder that pairs a member name with a host name, both set by the constructor
 * and changeable through setters.
 */
package com.ibm.datatools.rtmon.ssh;

public class SSHPartionProfile {
	private String _hostName;
	private String _member;
	
	public SSHPartionProfile(String member, String hostName)
	{
		this._member = member;
		this._hostName = hostName;
	}
	
	public String getHostName() {
		return _hostName;
	}
	public void setHostName(String hostName) {
		this._hostName = hostName;
	}
	public String getMember() {
		return _member;
	}
	public void setMember(String member) {
		this._member = member;
	}	
}
