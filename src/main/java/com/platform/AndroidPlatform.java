/*
 * Declares the Java entry points into the native game library. Each call hands one login, account,
 * invite or friends outcome to the game, and none works before ThoiLoan's static block loads that
 * library.
 */
package com.platform;

/**
 * The game's callbacks for logins and Facebook friends, implemented by the native game library.
 */
public class AndroidPlatform {
	/**
	 * An error of 0 marks success; the tests see a failed login as an empty token with a nonzero
	 * error.
	 */
	public static native void responseAccessToken(String accessToken, int error);
	public static native void responseGetAccountName(String accountName);
	public static native void sendInviteSuccess();
	public static native void sendInviteFail();
	public static native void responseGetFacebookFriends(String friends);
	public static native void responseGetFacebookFriendsComplete();
	public static native void responseGetFacebookFriendsFail();
	public static native void doGetZaloFriends();
}
