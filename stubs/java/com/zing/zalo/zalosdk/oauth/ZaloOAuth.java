/*
 * Stand-in for the Zalo SDK's ZaloOAuth (the SDK and its sign-in service are not here). Login is
 * an activity started for result: RESULT_OK carries the user id and the code as extras.
 */
package com.zing.zalo.zalosdk.oauth;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class ZaloOAuth {
	public static final ZaloOAuth Instance = new ZaloOAuth();
	public static final String ACTION_LOGIN = "com.zing.zalo.zalosdk.LOGIN";
	public static final String EXTRA_UID = "uid";
	public static final String EXTRA_CODE = "code";
	public static final int REQUEST_CODE = 64725;
	public static final int ERROR_NO_ZALO_APP = -1;
	public static final int ERROR_LOGIN_FAILED = -2;

	private String oauthCode = "";
	private OAuthCompleteListener pending;

	/**
	 * Through the Zalo app only (APP), a device without it gets an error at once.
	 */
	public void authenticate(Activity activity, LoginVia via, OAuthCompleteListener listener) {
		if (via == LoginVia.APP && !hasZaloApp(activity)) {
			listener.onAuthenError(ERROR_NO_ZALO_APP);
			return;
		}
		pending = listener;
		activity.startActivityForResult(new Intent(ACTION_LOGIN), REQUEST_CODE);
	}

	private static boolean hasZaloApp(Activity activity) {
		try {
			activity.getPackageManager().getPackageInfo("com.zing.zalo", 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * Finishes a pending login; any other result is ignored and gives false.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE || pending == null) {
			return false;
		}
		OAuthCompleteListener listener = pending;
		pending = null;
		if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra(EXTRA_CODE) != null) {
			oauthCode = data.getStringExtra(EXTRA_CODE);
			listener.onGetOAuthComplete(data.getLongExtra(EXTRA_UID, 0), oauthCode);
		} else {
			listener.onAuthenError(ERROR_LOGIN_FAILED);
		}
		return true;
	}

	/**
	 * The code of the last successful login, "" before one.
	 */
	public String getOAuthCode() {
		return oauthCode;
	}
}
