package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.Message;

/**
 * UserIdPasswordException signals that the userid and password were invalid.
 * The exception may be triggered by the logon function or the
 * AuthenticationModule interface.
 */
public class UserIdPasswordException extends AuthenticationException
{
	private static final String COPYRIGHT = "Example Ltd. Confidential OCO Source Materials \u00a9 Copyright Example Ltd. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	private static final long serialVersionUID = -5112116167715525126L;

	/**
	 * Creates a new UserIdPasswordException object.
	 */
	public UserIdPasswordException(AuthenticationModule authModule)
	{
		super(new Message("A0133E.INVALID.USERID.PASSWORD"), authModule);
	}

	/**
	 * Creates a new UserIdPasswordException object.
	 */
	public UserIdPasswordException(Throwable throwable,
			AuthenticationModule authModule)
	{
		super(new Message("A0133E.INVALID.USERID.PASSWORD"), throwable,
				authModule);
	}

}
