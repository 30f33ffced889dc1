/*
 * Stand-in for the Zing Me sign-in library (its service is not here): a key is issued for any
 * non-empty user and password.
 */
package com.vng.zing;

import java.util.UUID;

public class SessionkeyZingMe {
	/**
	 * A new session key, or "" when the user or the password is empty.
	 */
	public static String getSessionkeySSO3(String user, String pass, boolean sso) {
		if (user == null || user.isEmpty() || pass == null || pass.isEmpty()) {
			return "";
		}
		return UUID.randomUUID().toString();
	}
}
