/*
 * Stand-in for the Zalo SDK's OAuthCompleteListener (the SDK is not here).
 */
package com.zing.zalo.zalosdk.oauth;

public class OAuthCompleteListener {
	public void onGetOAuthComplete(long uId, String oauthCode) {
	}

	public void onAuthenError(int errorCode) {
	}
}
