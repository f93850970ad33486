package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.jvm.JvmSupportManager;
import com.ibm.es.nuvo.util.Base64;

import java.security.SecureRandom;
import java.util.Random;

/**
 * This class may be used as a base class for new AuthenticationModule
 * implementations.
 */
public abstract class DefaultAuthenticationModule implements
		AuthenticationModule
{
	private static final String COPYRIGHT = "Example Ltd. Confidential OCO Source Materials \u00a9 Copyright Example Ltd. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";

	/**
	 * Default implementation of the getDefaultPassword() method from the
	 * AuthenticationModule interface. This implementation uses no password.
	 */
	public String getDefaultPassword()
	{
		return AuthenticationData.DefaultPassword;
	}

	/**
	 * Default implementation of the getDefaultUserId() method from the
	 * AuthenticationModule interface. This implementation uses admin as the
	 * default userid.
	 */
	public String getDefaultUserId()
	{
		return AuthenticationData.DefaultUserId;
	}

	/**
	 * Default implementation of the isDefaultLogin() method from the
	 * AuthenticationModule interface. This implementation checks that both the
	 * userid and password are set to the default.
	 */
	public boolean isDefaultLogin() throws ExtendedException
	{
		return getDefaultPassword().equals(getPassword())
				&& getDefaultUserId().equals(getUserId());

	}

	/**
	 * This is the default implementation of the generatePassword() method from
	 * the AuthenticationModule interface.
	 * 
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule.generatePassword( String,
	 *      String)
	 * @return A string generated password
	 * @throws ExtendedException
	 */
	public String generatePassword(String userid, String seed)
			throws ExtendedException
	{
		String pwd = null;
		try
		{
			SecureRandom secureRandom = JvmSupportManager
					.getJvmSupportInterface().getSecureRandom();
			Random random = new Random();

			if (seed != null && seed.length() > 0)
			{
				byte[] seedBytes = seed.getBytes("UTF-8");

				secureRandom.setSeed(seedBytes);
				random.setSeed(seedBytes[0]);
			}

			// generate sixteen or seventeen random bytes
			int pwdSize = 16 + random.nextInt(2);
			byte[] randomBytes = new byte[pwdSize];

			secureRandom.nextBytes(randomBytes);

			pwd = Base64.encode(randomBytes);
		}
		catch (Exception e)
		{
			throw new ExtendedException(e);
		}

		return (pwd);
	}

	/**
	 * This default implementation returns null.
	 */
	public String getServerHostName()
	{
		return null;
	}

	/**
	 * This default implementation returns 0.
	 */
	public int getServerPort()
	{
		return 0;
	}

}
