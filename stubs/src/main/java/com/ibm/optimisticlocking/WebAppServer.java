/*
 * Start of the Struts web app com.ibm.optimisticlocking: it plays the part of the servlet container's
 * deployment. It serves the web files (001_com/src/main/webapp) from embedded Tomcat 9 (Maven
 * Central) at /optimisticlocking; the app's classes and resources come from the classpath.
 */
package com.ibm.optimisticlocking;

import java.io.File;

import org.apache.catalina.Context;
import org.apache.catalina.LifecycleException;
import org.apache.catalina.session.StandardManager;
import org.apache.catalina.startup.Tomcat;
import org.apache.tomcat.util.scan.StandardJarScanner;

public class WebAppServer {

	public static final String CONTEXT_PATH = "/optimisticlocking";

	/** Starts Tomcat on the port (0 picks a free one) serving the web files in webappDir. */
	public static Tomcat start(int port, String webappDir) throws LifecycleException {
		Tomcat tomcat = new Tomcat();
		tomcat.setBaseDir(new File("target/tomcat").getAbsolutePath());
		tomcat.setPort(port);
		tomcat.getConnector();
		Context context = tomcat.addWebapp(CONTEXT_PATH, new File(webappDir).getAbsolutePath());
		// The Struts jar's manifest names jars by old file names; its classes come from the classpath.
		((StandardJarScanner) context.getJarScanner()).setScanManifest(false);
		// Sessions hold open JDBC connections (scenario 3), so they are not saved across restarts.
		StandardManager sessions = new StandardManager();
		sessions.setPathname(null);
		context.setManager(sessions);
		tomcat.start();
		return tomcat;
	}

	/** Arguments: [port, default 8080] [web files, default 001_com/src/main/webapp]. */
	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		String webappDir = args.length > 1 ? args[1] : "001_com/src/main/webapp";
		Tomcat tomcat = start(port, webappDir);
		System.out.println("Struts web app: http://localhost:" + tomcat.getConnector().getLocalPort()
				+ CONTEXT_PATH + "/");
		tomcat.getServer().await();
	}
}
