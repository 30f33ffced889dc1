/*
 * Handles Zalo OAuth through the SDK. Login reports the OAuth code as the access token through
 * SocialConnector. The friends flow reuses a cached code, or authenticates first, before asking
 * the platform to load friends. SDK calls run on ThoiLoan.instance's UI thread, and onResult must
 * receive activity results so the SDK can finish authentication.
 */
package com.torletor;

import android.content.Intent;
import android.util.Log;

import com.platform.AndroidPlatform;
import com.vng.thoiloan.ThoiLoan;
import com.zing.zalo.zalosdk.oauth.OAuthCompleteListener;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;

public class ZaloInst {
	
	/**
	 * Last OAuth code received; getToken reads the SDK's current code instead of this field.
	 */
	private String token;

	/**
	 * Runs authenticate on the UI thread. The result arrives in ZaloListener.
	 */
	public void onLogin() {
		Log.e("ZaloListenter", "getZaloFriends onLogin");
		ThoiLoan.instance.runOnUiThread(new Runnable() {
			public void run() {
				ZaloOAuth.Instance.authenticate(ThoiLoan.instance,
						SocialConnector.zaloLoginVia(), new ZaloListener());
			}
		});
	}
	
	/**
	 * Success sends the code with error 0, and failure sends an empty token with the SDK's error
	 * code.
	 */
	private class ZaloListener extends OAuthCompleteListener {
		@Override
		public void onGetOAuthComplete(long uId, String oauthCode) {
			Log.e("ZaloListenter", "getZaloFriends zzzz");
			token = oauthCode;
			SocialConnector.instance().responseAccessToken(oauthCode, 0);
		}

		@Override
		public void onAuthenError(int errorCode) {
			Log.e("ZaloListenter", "getZaloFriends zzzz");
			SocialConnector.instance().responseAccessToken("" , errorCode);
		}
	};

	protected void onResult(int reqCode, int resCode, Intent d) {
		ZaloOAuth.Instance.onActivityResult(ThoiLoan.instance, reqCode, resCode, d);
	}
	
	public void getZaloFriends()
	{
		Log.e("getZaloFriends", "getZaloFriends");
		ThoiLoan.instance.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	// An empty cached code means no login yet, so authentication runs first. An error
            	// there is only logged, and friends are not requested.
            	if (ZaloOAuth.Instance.getOAuthCode().compareTo("") == 0) {
            		ZaloOAuth.Instance.authenticate(ThoiLoan.instance, SocialConnector.zaloLoginVia(), new OAuthCompleteListener() {
    					@Override
    					public void onGetOAuthComplete(long uId, String oauthCode) {
    						Log.e("getZaloFriends", "getZaloFriends");
    						token = oauthCode;
    						AndroidPlatform.doGetZaloFriends();
    					}
    					@Override
    					public void onAuthenError(int errorCode) {
    						Log.e("getZaloFriends", "getZaloFriends onAuthenError");
    					}
            		});
            	}
            	else
            	{
            		token = ZaloOAuth.Instance.getOAuthCode();
            		AndroidPlatform.doGetZaloFriends();
            	}
        	}
        });
	}
	
	public String getToken(){
		// Returns the SDK's current code, which can be empty before any login.
		return ZaloOAuth.Instance.getOAuthCode();
	}
}
