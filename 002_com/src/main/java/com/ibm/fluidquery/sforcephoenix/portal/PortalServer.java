package com.ibm.fluidquery.sforcephoenix.portal;

import com.ibm.fluidquery.portal.api.Caller;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;

import java.awt.Desktop;

/**
 * The configuration portal of a driver of this framework: the framework's portal server, started
 * in one call: start() binds a random loopback port, names the page's address on standard output
 * and opens it in the desktop's browser where Java has a desktop.
 */
public class PortalServer extends com.ibm.fluidquery.postgresql.portal.impl.config.PortalServer {
	private final BaseDriver driver;
	private final Caller caller;
	private boolean serving;

	public PortalServer(BaseDriver driver, boolean odbc) {
		super(driver, odbc ? Caller.ODBC : Caller.JDBC);
		this.driver = driver;
		this.caller = odbc ? Caller.ODBC : Caller.JDBC;
	}

	@Override
	public synchronized int serve(int port, int timeoutSec) {
		serving = true;
		return super.serve(port, timeoutSec);
	}

	/** Runs the server thread once serve() has bound the port; binds it first otherwise. */
	@Override
	public synchronized void start() {
		if (serving) {
			super.start();
			return;
		}
		final int port = Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE) ? launchPortal(0, 0, null) : serve(0, 0);
		System.out.println("Portal: http://127.0.0.1:" + port + "/" + resolveUiPath(driver, caller, null));
	}
}
