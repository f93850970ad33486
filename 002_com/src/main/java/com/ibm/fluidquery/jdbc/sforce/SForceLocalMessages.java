/*
 * Sets the base message ID for the driver's local messages to 8001.
 */
package com.ibm.fluidquery.jdbc.sforce;

import com.ibm.fluidquery.sforcephoenix.api.LocalMessages;

/**
 * Driver specific messages.
 */
public class SForceLocalMessages extends LocalMessages
{
	public static final int 
		BASE_MESSAGE_ID = 8001;
}
