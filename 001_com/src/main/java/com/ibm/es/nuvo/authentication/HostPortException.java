package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.Message;

/**
 * HostPortException signals that the server hostname and/or port is incorrect.
 * It may be triggered by the AuthenticationModule logon function.
 */
public class HostPortException extends AuthenticationException
{
	private static final String COPYRIGHT = "Example Ltd. Confidential OCO Source Materials \u00a9 Copyright Example Ltd. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	private static final long serialVersionUID = 8890885879938520673L;

	/**
	 * Creates a new HostPortException object.
	 */
	public HostPortException(AuthenticationModule authModule)
	{
		super(new Message("A0134E.INVALID.HOST.PORT", authModule
				.getServerHostName(), authModule.getServerPort()), authModule);
	}

	/**
	 * Creates a new HostPortException object.
	 */
	public HostPortException(Throwable throwable,
			AuthenticationModule authModule)
	{
		super(new Message("A0134E.INVALID.HOST.PORT", authModule
				.getServerHostName(), authModule.getServerPort()), throwable,
				authModule);
	}

}
