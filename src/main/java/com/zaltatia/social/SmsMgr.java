/*
 * Gives native callers static helpers that open a URL, open a Facebook profile, or send an SMS.
 * The constructor only stores the activity that the link methods need, so it must run before them.
 * sendSms does not use the activity.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

public class SmsMgr {
	static Activity mActivity;
	public SmsMgr(Activity activity) {
		mActivity = activity;
	}

	/**
	 * Any failure, including a URL with no handling activity, is printed and ignored.
	 */
	public static void callHttpRequest(final String address) {
		try {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(address)));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void openLinkFacebook(String address,String id) {
		try {
			mActivity.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
			mActivity .startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("fb://profile/"+id)));
		} catch (Exception e) {
			try {
				mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.facebook.com/" + address)));
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
	}
	/**
	 * Sends directly, with no user interface and no sent or delivery intents, so the caller never
	 * learns the outcome; exceptions are printed.
	 */
	public static void sendSms(String address, String sms_body) {
		try {
			SmsManager smsManager = SmsManager.getDefault();
			smsManager.sendTextMessage(address, null, sms_body, null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
