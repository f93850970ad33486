/*
 * Reads the config.ini in the directory given as the first argument, sets a fixed bundle list,
 * removes two keys and writes the file back in place. The input stream is closed before the output
 * stream opens, because opening the output stream truncates the same file.
 */
package com.ibm.cic.agent.nativeFixup;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

public class FixupAgent {
	
	public FixupAgent() {
	}

	public void run(String[] args) throws IOException {
		
		// Needs at least one argument; an empty array throws ArrayIndexOutOfBoundsException.
		String thisAgentLocation = args[0];
		
		rewriteConfigIni(thisAgentLocation);

	}
	
	// Rewrites config.ini with a fixed OSGi bundle list and drops the extra data and framework entries.
	private void rewriteConfigIni(String thisAgentLocation) throws IOException {
		File configIniFile = new File(thisAgentLocation, "config.ini");
		
		Properties props = new Properties();
		
		FileInputStream inStream = null;
		try {
			inStream = new FileInputStream(configIniFile);
			props.load(inStream);
		} finally {
			if( inStream != null ) {
				inStream.close();
			}
		}
		
		props.setProperty("osgi.bundles", "org.eclipse.equinox.common@2:start, org.eclipse.update.configurator@3:start, org.eclipse.core.runtime@start, org.eclipse.equinox.ds@start");
		props.remove("osgi.bundles.extraData");
		props.remove("osgi.framework");
		
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(configIniFile);
			// Properties.store writes a date comment line, and it does not keep the original
			// comments or key order.
			props.store(outStream, null);
		} finally {
			if( outStream != null ) {
				outStream.close();
			}
		}
	}

}
