package com.ibm.datatools.rtmon.ssh;

import com.jcraft.jsch.UserInfo;

/**
 * Answers jsch's prompts for a password login with the user's stored password (no passphrase).
 * Host keys are checked against ~/.ssh/known_hosts (StrictHostKeyChecking=yes); a question whether
 * to accept an unknown or changed host key is answered no.
 */
public class SSHUserInfo implements UserInfo {
	private final String _passWord;

	public SSHUserInfo(String userName, String passWord) {
		_passWord = passWord;
	}

	public String getPassword() {
		return _passWord;
	}

	public String getPassphrase() {
		return null;
	}

	public boolean promptPassword(String message) {
		return _passWord != null;
	}

	public boolean promptPassphrase(String message) {
		return false;
	}

	public boolean promptYesNo(String message) {
		return false;
	}

	public void showMessage(String message) {
	}
}
