/*
 * Answers device queries through the activity given to setActivity. That call must come first, as
 * ThoiLoan.onCreate does, because every method reads mActivity.
 */
package com.zaltatia.farmnew;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;

/**
 * Static device queries for UtilityHelper. Each returns null where the platform gives nothing or
 * refuses, as without the permission.
 */
public class PhoneUtility {
	private static Activity mActivity = null;

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public static String getPhoneNumber() {
		try {
			// Without the phone-state permission the platform throws SecurityException, which
			// comes back here as null.
			return telephony().getLine1Number();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getIMEI() {
		try {
			return telephony().getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}

	public static String getMailAccount() {
		Account[] accounts = AccountManager.get(mActivity).getAccountsByType("com.google");
		// The first Google account, in the order the account manager lists them; null when there
		// is none.
		return accounts.length > 0 ? accounts[0].name : null;
	}

	public static String getExternalDataPath() {
		File dir = mActivity.getExternalFilesDir(null);
		// Null when shared storage is not available.
		return dir == null ? null : dir.getAbsolutePath();
	}
}
