package com.ibm.fluidquery.postgresql.portal.impl.config;

import com.ibm.fluidquery.portal.api.Caller;
import org.json.JSONObject;
import com.ibm.fluidquery.postgresql.jdbc.base.BaseDriver;
import com.ibm.fluidquery.postgresql.jdbc.base.ConnectionFactory;

import java.awt.Desktop;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.concurrent.CountDownLatch;

public class PortalServer extends Thread {
	private int timeoutSeconds = 120;
	long deadlineMillis;
	static final int MAX_SESSION_SECONDS = 3600; // one hour

	int connectionId;

	final BaseDriver driver;	// back link to driver / factory
	final String driverName;
	final Caller caller;
	final CountDownLatch startedLatch = new CountDownLatch(1);

	/**
	 * Session Attributes
	 */
	volatile boolean quitRequested = false;
	InetAddress localAddress = null;
	ServerSocket serverSocket = null;
	String token;
	JSONObject parameters = new JSONObject();
	
	/**
	 * Port randomization range
	 * */
	private static final int MIN_PORT = 49152;
	private static final int MAX_PORT = 61000;

	public PortalServer(BaseDriver driver, Caller client) {
		this.driver = driver;
		this.caller = client;
		this.driverName = ConnectionFactory.extractName(driver.toString(), "Driver");
	}

	/**
	 * Launch the embedded web server.
	 *
	 * @param port        Seed port for the web server, or 0 to randomize.
	 * @param timeoutSec  Timeout in seconds; a non-positive value keeps the current one
	 * @param launchPath  Page to open, or null for the default page
	 * @return port for the web server
	 */
	public int launchPortal(final int port, int timeoutSec, final String launchPath) {
		serve(port, timeoutSec);
	
		// Pop the browser at the launch page
		openBrowser(resolveUiPath(driver, caller, launchPath), caller == Caller.ODBC && System.getProperty("os.name").startsWith("Windows"));
	
		return serverSocket.getLocalPort();
	}

	/**
	 * Starts the embedded web server without opening a browser.
	 *
	 * @param port        Seed port for the web server, or 0 to randomize.
	 * @param timeoutSec  Timeout in seconds; a non-positive value keeps the current one
	 * @return port for the web server
	 */
	public int serve(final int port, int timeoutSec) {
		timeoutSeconds = timeoutSec > 0 ? timeoutSec : timeoutSeconds;
		
		// Listen on the loopback address
		try {
			localAddress = InetAddress.getByName(null);
		} catch (UnknownHostException e) {
			e.printStackTrace(System.err);
		}
	
		// Retry until a server socket is bound
		int nextPort = port;
		while (serverSocket == null) {
			try {
				serverSocket = new ServerSocket(nextPort == 0 ? randomPort() : nextPort, 0, localAddress);
				serverSocket.setSoTimeout(getTimeout() * 1000);
			} catch (Exception e) {
				// try again on a random port
				nextPort = 0;
			}
		}
	
		// register the portal port for OAuth
		driver.enableOAuthForUI(serverSocket.getLocalPort());
	
		extendTimeout(getTimeout());
		start();
		return serverSocket.getLocalPort();
	}

	private static int randomPort() {
		// Generate a portable seed using current time.
		byte[] seed = new byte[8];
		ByteBuffer wrapper = ByteBuffer.wrap(seed);
		wrapper.putLong(System.currentTimeMillis());
		SecureRandom random = new SecureRandom(seed);
		return MIN_PORT + random.nextInt(MAX_PORT - MIN_PORT + 1);
	}

	@Override
	public void run() {
		Thread.currentThread().setName(driverName + ' '  + (caller==Caller.ODBC ? "ODBC" : "JDBC") + " Portal");

		while (!quitRequested && remainingSeconds() > 0) {
			try {
				// launch another thread for handling
				new RequestHandler(this, serverSocket.accept()).start();
			} catch (IOException ioe) {
				break;
			}

		}
		try {
			serverSocket.close();
		} catch (IOException e) {
			// ignore
		}
		startedLatch.countDown();
	}

	public void awaitTermination() {
		try {
			startedLatch.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	private void openBrowser(String launchPath, boolean skip) {
		if (!skip) {
			try {
				URI uri = new URI(
						String.format("http://%s:%d/%s", localAddress.getHostAddress(), serverSocket.getLocalPort(), launchPath)
						);

				Desktop.getDesktop().browse(uri);
			} catch (UnsupportedOperationException e) {
				// no desktop browser available: stop the portal
				quitRequested = true;
			} catch (IOException e) {
				e.printStackTrace(System.err);
			} catch (URISyntaxException e) {
				e.printStackTrace(System.err);
			}
		}
	}

	private synchronized int remainingSeconds() {
		return (int) ((deadlineMillis - System.currentTimeMillis()) / 1000);
	}

	/**
	 * Extends the deadline by the given seconds, unless MAX_SESSION_SECONDS or more remain.
	 *
	 * @param defaultTmo    Seconds by which to extend the deadline
	 */
	synchronized void extendTimeout(final int defaultTmo) {
		if (remainingSeconds() < MAX_SESSION_SECONDS) {
			deadlineMillis = Math.max(deadlineMillis, System.currentTimeMillis() + defaultTmo * 1000L);
		}
	}
	/**
	 * Sets the server socket timeout, retrying on failure.
	 *
	 * @param tmo           Timeout in seconds
	 * @param attempts      Retry attempts
	 * @return  Whether the timeout change was successful
	 */
	synchronized boolean applySocketTimeout(final int tmo, int attempts) {
		boolean ok = false;
		while (attempts >= 0) {
			try {
				if (tmo*1000 != serverSocket.getSoTimeout())
					serverSocket.setSoTimeout(tmo*1000);
				ok = true;
			} catch (Exception se) {
				sleepUninterruptibly(100);
			}
			if (ok) {
				break;
			}
			attempts--;
		}
		return ok;
	}

	public int getTimeout() {
		return timeoutSeconds;
	}

	public static void sleepUninterruptibly(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (millis > 0L) {
			try {
				Thread.sleep(millis);
				millis = 0L;
			}
			catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				millis = end - System.currentTimeMillis();
			}
		}
	}

	/**
	 * Sets the session with password/token and additional connection attributes,
	 * given as a list of null-separated key/value pairs.
	 */
	@SuppressWarnings("unused")
	public void setSession(int connectionId,
			char[] tokenChars, char[] parameterNull0List
			) {
		this.connectionId = connectionId;
		token = new String(tokenChars);

		StringBuilder elem = new StringBuilder();
		String key = null;
		for (char c : parameterNull0List) {
			if (c == 0) {
				if (key == null)
					key = elem.toString();
				else {
					String value = elem.toString();

					parameters.put(key, value);
					key = null;
				}
				elem.setLength(0);
			} else
				elem.append(c);
		}
	}

	public static String resolveUiPath(BaseDriver driver, Caller caller, String launchPath) {
		if (launchPath == null)
			launchPath = driver.getUILaunchPath();
		if (launchPath == null)
			launchPath = caller==Caller.ODBC ? "odbc.html" : "jdbc.html";
		return launchPath;
	}

}
