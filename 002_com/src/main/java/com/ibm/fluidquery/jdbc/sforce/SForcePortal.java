package com.ibm.fluidquery.jdbc.sforce;

import com.ibm.fluidquery.sforcephoenix.portal.PortalServer;

/**
 * Starts the portal when called without arguments, otherwise runs the driver's command line.
 */
public class SForcePortal 
{
	public static void main(String [] args)
	{
		// With no arguments the portal server starts; with any arguments, all of them go to the
		// driver's command line.
		if (args.length == 0)
		{
			new PortalServer(new SForceDriver(), false).start();
		}
		else
		{
			SForceDriver.main(args);
		}
	}
}
