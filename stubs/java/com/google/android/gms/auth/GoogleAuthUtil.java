/*
 * Stand-in for Google Play services' GoogleAuthUtil (Play services and Google's sign-in service
 * are not here): tokens are those that the device's AccountManager holds for a Google account.
 */
package com.google.android.gms.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleAuthUtil {
	public static final String GOOGLE_ACCOUNT_TYPE = "com.google";
	public static final String ACTION_CONSENT = "com.google.android.gms.auth.CONSENT";

	/**
	 * Blocks like the real call, so it is not for the UI thread. A token not granted yet throws
	 * UserRecoverableAuthException whose intent asks for consent.
	 */
	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		// Nothing checks the thread here; Play services throws IllegalStateException when this is
		// called on the main thread.
		AccountManager accountManager = AccountManager.get(context);
		for (Account account : accountManager.getAccountsByType(GOOGLE_ACCOUNT_TYPE)) {
			if (account.name.equals(accountName)) {
				String token = accountManager.peekAuthToken(account, scope);
				if (token == null) {
					Intent consent = new Intent(ACTION_CONSENT)
							.putExtra(AccountManager.KEY_ACCOUNT_NAME, accountName)
							.putExtra("scope", scope);
					throw new UserRecoverableAuthException("NeedPermission", consent);
				}
				return token;
			}
		}
		throw new GoogleAuthException("BadUsername");
	}
}
