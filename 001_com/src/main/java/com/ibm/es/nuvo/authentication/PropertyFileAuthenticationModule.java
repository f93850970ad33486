package com.ibm.es.nuvo.authentication;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.common.Message;
import com.ibm.es.nuvo.configuration.ConfigurationManagerException;
import com.ibm.es.nuvo.configuration.SettingsConfigurationManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * PropertyFileAuthenticationModule is an example of an implementation of the
 * AuthenticationModule interface. It validates a user's credentials against a
 * file containing the userid and password.
 */
public class PropertyFileAuthenticationModule extends
		DefaultAuthenticationModule
{
	private static final String COPYRIGHT = "Example Ltd. Confidential OCO Source Materials \u00a9 Copyright Example Ltd. 2006, 2012.   US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Ltd.";
	private AuthenticationData authData = null;

	// //////////////////////////////////////////
	//
	// Constructors for standard usage via the
	// authentication package
	//
	// //////////////////////////////////////////

	public PropertyFileAuthenticationModule()
	{
		SettingsConfigurationManager configMgr = SettingsConfigurationManager
				.getConfigurationManager();

		authData = (AuthenticationData) configMgr
				.getSettings(SettingsConfigurationManager.SettingsType.AuthenticationData);
		authData
				.setAuthenticationType(AuthenticationData.AuthenticationType.PropertyFile);

	}

	/**
	 * Constructor for creating and initially configuring a
	 * PropertyFileAuthenticationModule object.
	 * 
	 * @param userid
	 *            The initial userid to set
	 * 
	 * @param password
	 *            The initial password to set
	 */
	public PropertyFileAuthenticationModule(String userid, String password)
			throws com.ibm.es.nuvo.configuration.ConfigurationManagerException
	{
		SettingsConfigurationManager configMgr = SettingsConfigurationManager
				.getConfigurationManager();

		authData = (AuthenticationData) configMgr
				.getSettingsForUpdate(SettingsConfigurationManager.SettingsType.AuthenticationData);
		authData
				.setAuthenticationType(AuthenticationData.AuthenticationType.PropertyFile);
		authData.setUserId(userid);
		authData.setPassword(password);

		configMgr.updateStateObject(
				SettingsConfigurationManager.SettingsType.AuthenticationData,
				authData);
	}

	/**
	 * Method to change the password for a user id.
	 * 
	 * @param userid
	 *            The user id associated with the password
	 * @param originalPassword
	 *            The current password for the user
	 * @param newPassword
	 *            The new password for user
	 * 
	 * @throws com.ibm.es.nuvo.common.ExtendedException
	 */
	public void changePassword(String userid, String originalPassword,
			String newPassword) throws AuthenticationException,
			ConfigurationManagerException, ExtendedException
	{
		AuthenticationException authExcept;
		Message msg;

		if (userid == null || !userid.equals(authData.getUserId()))
			throw new RuntimeException("Invalid userid " + userid);

		if (!passwordMatches(originalPassword, authData.getPassword()))
		{
			msg = new Message("G0113E.PASSWORD_CHANGE_BAD_ORIGINAL_PWD");
			authExcept = new AuthenticationException(msg, this);
			throw authExcept;
		}

		authData.setPassword(newPassword);
		saveData();
	}

	/**
	 * Check for existence of a password for a use id.
	 * 
	 * @return TRUE if a password exists for the user id; false if not.
	 */
	public boolean doesPasswordExist()
	{
		try
		{
			return authData.getPassword() != null;
		}
		catch (ExtendedException ee)
		{
			return false;
		}
	}

	// ///////////////////////////////////////////
	//
	// Method for logging on, committing session data
	// to permanence, and getting items of interest
	// from the authentication store.
	//
	// ///////////////////////////////////////////

	/**
	 * Checks the given userid and password against the stored ones and throws
	 * a UserIdPasswordException if they do not match.
	 */
	public boolean validate(String userId, String pwd) throws ExtendedException
	{
		boolean valid = false;

		if (userId != null && userId.equals(authData.getUserId())
				&& passwordMatches(pwd, authData.getPassword()))
		{
			valid = true;
		}

		if (!valid)
			throw new UserIdPasswordException(this);

		return valid;
	}

	private static boolean passwordMatches(String given, String stored)
	{
		if (given == null || stored == null)
			return false;
		try
		{
			return MessageDigest.isEqual(given.getBytes("UTF-8"), stored
					.getBytes("UTF-8"));
		}
		catch (UnsupportedEncodingException uee)
		{
			return given.equals(stored);
		}
	}

	private synchronized void saveData() throws ExtendedException
	{
		SettingsConfigurationManager configMgr = SettingsConfigurationManager
				.getConfigurationManager();
		AuthenticationData newAuthData = (AuthenticationData) configMgr
				.getSettingsForUpdate(SettingsConfigurationManager.SettingsType.AuthenticationData);

		newAuthData.setUserId(authData.getUserId());
		newAuthData.setPassword(authData.getPassword());
		newAuthData.setAuthenticationType(authData.getAuthenticationType());

		configMgr.updateStateObject(
				SettingsConfigurationManager.SettingsType.AuthenticationData,
				newAuthData);
		authData = newAuthData;
	}

	/**
	 * Retrieve the password stored as part of the authentication data. See the
	 * following method of the AuthenticationModule interface:
	 * AuthenticationModule.getPassword()
	 * 
	 * There are potential security issues with this method.
	 * 
	 * @see com.ibm.es.nuvo.authentication.AuthenticationModule#getPassword()
	 */
	public String getPassword()
	{
		try
		{
			return authData.getPassword();
		}
		catch (ExtendedException ee)
		{
			return null;
		}
	}

	/**
	 * Retrieve the userid stored as part of the authentication data.
	 */
	public String getUserId()
	{
		return authData.getUserId();
	}
}
