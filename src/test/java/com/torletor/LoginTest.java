/*
 * Drives each login path through SocialConnector against Robolectric shadows and checks the calls
 * the game receives through awaitGame. Google accounts and tokens are placed in the shadow account
 * manager. Activities started for result are answered as the system would, and a pause then resume
 * plays returning from another app.
 */
package com.torletor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.vng.thoiloan.GameTestBase;
import com.zaltatia.social.SocialManager;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;

public class LoginTest extends GameTestBase {
	/**
	 * The token type the Google login asks for: the OAuth prefix, then the scopes joined by
	 * spaces. setAuthToken must use exactly this string for the login to find the token.
	 */
	static final String SCOPES = GoogleInst.GOOGLE_OAUTH + " " + String.join(" ", GoogleInst.SCOPE_EMAIL,
			GoogleInst.SCOPE_LOGIN, GoogleInst.SCOPE_PROFILE, GoogleInst.SCOPE_ME, GoogleInst.SCOPE_FEED);

	/**
	 * Adds a Google account to the shadow account manager. A null token leaves it without one, so
	 * the login must ask for consent.
	 */
	private Account googleAccount(String name, String token) {
		Account account = new Account(name, "com.google");
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(account);
		if (token != null) {
			accounts.setAuthToken(account, SCOPES, token);
		}
		return account;
	}

	@Test
	public void googleLoginWithOneAccount() throws Exception {
		googleAccount("one@gmail.com", "token-one");
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		awaitGame("responseGetAccountName(one@gmail.com)");
		awaitGame("responseAccessToken(token-one, 0)");
	}

	@Test
	public void googleLoginWithSeveralAccountsAsksThePicker() throws Exception {
		googleAccount("one@gmail.com", "token-one");
		googleAccount("two@gmail.com", "token-two");
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		IntentForResult picker = awaitStartedForResult();
		// With more than one account, the login first opens the account picker under request code
		// 141.
		assertEquals(141, picker.requestCode);
		answer(picker, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "two@gmail.com"));
		awaitGame("responseAccessToken(token-two, 0)");
		// awaitGame searches every logged line, so the name and the token may arrive in either
		// order.
		assertEquals("responseGetAccountName(two@gmail.com)", awaitGame("responseGetAccountName"));
	}

	@Test
	public void googleTokenFailureIsAnsweredAndTheNextLoginAsksAgain() throws Exception {
		googleAccount("one@gmail.com", "token-one");
		googleAccount("two@gmail.com", "token-two");
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		// The picked account is no longer on the device.
		answer(awaitStartedForResult(), Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "old@gmail.com"));
		// A picked account that is not on the device is answered with an empty token and error 1.
		// The next getAccessToken must ask again instead of keeping the failed choice.
		awaitGame("responseAccessToken(, 1)");

		googleAccount("old@gmail.com", "token-old");
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		awaitGame("responseAccessToken(token-old, 0)");
	}

	@Test
	public void googleConsentIsFinishedByResume() throws Exception {
		Account account = googleAccount("one@gmail.com", null);
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		// With no stored token, the login starts the consent screen under request code 6000. The
		// pause and resume after the grant make it retry and answer.
		assertEquals(6000, awaitStartedForResult().requestCode);
		AccountManager.get(activity).setAuthToken(account, SCOPES, "granted");
		controller.pause().resume();
		awaitGame("responseAccessToken(granted, 0)");
	}

	@Test
	public void googleWithoutAccountAddsOneAndGoesOnAtResume() throws Exception {
		SocialConnector.instance().getAccessToken(SocialConnector.GOOGLE);
		// With no account, nothing reaches the game until an account is added and the activity
		// resumes.
		assertTrue(game().isEmpty());
		googleAccount("new@gmail.com", "token-new");
		controller.pause().resume();
		awaitGame("responseGetAccountName(new@gmail.com)");
		awaitGame("responseAccessToken(token-new, 0)");

		SocialConnector.instance().gg.onGetAccountGoogle();
		assertEquals("new@gmail.com", SocialConnector.instance().gg.accountEmail);
	}

	@Test
	public void facebookLoginAnswersTokenAndName() throws Exception {
		SocialConnector.instance().getAccessToken(SocialConnector.FACEBOOK);
		answer(awaitStartedForResult(), Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
		awaitGame("responseAccessToken(fb-token, 0)");
		awaitGame("responseGetAccountName(Test User)");
		assertEquals("fb-token", SocialConnector.instance().fb.getAccessToken());
	}

	@Test
	public void zaloLoginAnswersTheCodeOrTheError() throws Exception {
		// The Zalo login needs its app installed. A cancelled result is answered with an empty
		// token and ERROR_LOGIN_FAILED, and an OK result is answered with its code.
		install("com.zing.zalo");
		SocialConnector.instance().getAccessToken(SocialConnector.ZALO);
		answer(awaitStartedForResult(), Activity.RESULT_CANCELED, null);
		awaitGame("responseAccessToken(, " + ZaloOAuth.ERROR_LOGIN_FAILED + ")");

		// Clearing the log keeps the next awaitGame from matching lines from the first login.
		ShadowLog.clear();
		SocialConnector.instance().getAccessToken(SocialConnector.ZALO);
		answer(awaitStartedForResult(), Activity.RESULT_OK, new Intent().putExtra("uid", 7L).putExtra("code", "zalo-code"));
		awaitGame("responseAccessToken(zalo-code, 0)");
	}

	@Test
	public void zaloFriendsLogInFirstWithoutCode() throws Exception {
		install("com.zing.zalo");
		SocialConnector.instance().getZaloFriend();
		// Without a code, the friends call logs in first and calls doGetZaloFriends only once the
		// code arrives. The second call, with the code kept, goes straight through.
		assertTrue(game().isEmpty());
		answer(awaitStartedForResult(), Activity.RESULT_OK, new Intent().putExtra("code", "zalo-code"));
		awaitGame("doGetZaloFriends()");
		assertEquals("zalo-code", SocialConnector.zalo.getToken());

		ShadowLog.clear();
		SocialConnector.instance().getZaloFriend();
		awaitGame("doGetZaloFriends()");
	}

	@Test
	public void zingMeSessionKey() throws Exception {
		SocialManager.getZingMeSessionKey("user", "pass", 42);
		// With a password the game gets the request id, a non-empty key and 1; with an empty
		// password it gets an empty key and 0.
		assertTrue(awaitGame("nativeZingSessionRequestComplete(42, ").matches(".*\\(42, .+, 1\\)"));
		SocialManager.getZingMeSessionKey("user", "", 7);
		assertEquals("nativeZingSessionRequestComplete(7, , 0)", awaitGame("nativeZingSessionRequestComplete(7"));
	}
}
