/*
 * Wraps one host's SSHConnection as a Callable, so a thread pool can run the shared SSHMaster's
 * host command for that host.
 */
package com.ibm.datatools.rtmon.ssh;

import java.util.concurrent.Callable;

class SSHCallable implements Callable<Object> {
	
	private SSHConnection 	_connection;
	private SSHMaster 		_master;
	
	SSHCallable(SSHMaster master, SSHConnection connection) {
		_master = master;
		_connection = connection;
	}
	public SSHCPUResult call() throws Exception {
		return _master.executeHostCommand(_connection);
	}

}
