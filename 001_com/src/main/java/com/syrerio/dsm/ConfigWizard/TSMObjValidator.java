package com.syrerio.dsm.ConfigWizard;

import com.syrerio.dsm.ServerConfig.ServerConfigConstants;

/**
 * This class holds methods to validate user input from TSM object panels.
 */
public abstract class TSMObjValidator implements ServerConfigConstants {

	/** Minimum length for a password. */
	private static final int MIN_TSM_PW_LEN = 15;

	/** Maximum length for a password. */
	private static final int MAX_TSM_PW_LEN = 64;

	/** Maximum length for an admin ID. */
	private static final int MAX_TSM_ADMIN_LEN = 64;

	/** Characters allowed in either an admin ID or password. */
	private static final String VALID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789`-=~!@#$%^&*()_+[]{}|;:,./<>?";

	/** Numeric characters. */
	private static final String NUMERALS = "0123456789";

	/**
	 * Validates an admin ID.
	 * @param admin	- Admin ID to be tested.
	 * @return	an int value with the return code. Code values are:
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td align="center">Return Code</td><td align="center">Description</td></tr>
	 * <tr><td align="center">601</td><td>Admin ID is empty.</td></tr>
	 * <tr><td align="center">602</td><td>Admin ID is too long. Maximum length is 64 characters.</td></tr>
	 * <tr><td align="center">603</td><td>Admin ID contains invalid characters.</td></tr>
	 * <tr><td align="center">0</td><td>Admin ID is valid.</td></tr>
	 * </table>
	 */
	public static int validateAdmin(String admin) {
		int rc = 0;
		if (admin.length() == 0)
			rc = 601;
		else if (admin.length() > MAX_TSM_ADMIN_LEN )
			rc = 602;
		if (rc == 0) {
			char[] chars = admin.toCharArray();
			for (int i=0; rc == 0 && i < chars.length; i++) {
				if (VALID_CHARS.indexOf(chars[i]) == -1) {
					rc = 603;
				}
			}
		}
		return rc;
	}

	/**
	 * Validates a TSM passwod.
	 * @param pw	- Password to be tested
	 * @return	an int value with the return code. Code values are:
	 * <table border="1" cellpadding="3" cellspacing="0">
	 * <tr><td align="center">Return Code</td><td align="center">Description</td></tr>
	 * <tr><td align="center">601</td><td>Password is too short. Minimum length is 15 characters.</td></tr>
	 * <tr><td align="center">602</td><td>Password is too long. Maximum length is 64 characters.</td></tr>
	 * <tr><td align="center">603</td><td>Password contains invalid characters.</td></tr>
	 * <tr><td align="center">604</td><td>Password does not contain a numeric character.</td></tr>
	 * <tr><td align="center">0</td><td>Password is valid.</td></tr>
	 * </table>
	 */
	public static int validatePw(String pw) {
		int rc = 0;
		boolean hasNumeral = false;
		if (pw.length() < MIN_TSM_PW_LEN)
			rc = 601;
		else if (pw.length() > MAX_TSM_PW_LEN )
			rc = 602;
		if (rc == 0) {
			char[] chars = pw.toCharArray();
			for (int i=0; i < chars.length; i++) {
				if (NUMERALS.indexOf(chars[i]) >= 0)
					hasNumeral = true;
				if (VALID_CHARS.indexOf(chars[i]) == -1) {
					rc = 603;
				}
			}
			if (rc == 0 && ! hasNumeral) {
				rc = 604;
			}
		}
		return rc;
	}
}
