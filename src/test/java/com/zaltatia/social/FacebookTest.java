/*
 * Drives the game's Facebook bridge, FacebookInst and FacebookMgr, under Robolectric against the
 * SDK stubs. Each test starts an action and answers the login activity that Session starts for
 * result with LOGGED_IN or a cancel. It then waits until the game has received the expected call;
 * game() lists those calls in order, as the expected strings show. Graph answers come from the
 * JSON file named by the facebook.graph property, and tokens persist in SharedPreferences across
 * newProcess. Toasts, dialogs and ShadowLog are checked too.
 */
package com.zaltatia.social;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.facebook.Session;
import com.facebook.SessionState;
import com.torletor.FacebookInst;
import com.vng.thoiloan.GameTestBase;
import com.vng.thoiloan.ThoiLoan;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class FacebookTest extends GameTestBase {
	/**
	 * Session.onActivityResult opens the session only for RESULT_OK with this access_token extra;
	 * the login test checks the Request log never shows its value.
	 */
	private static final Intent LOGGED_IN = new Intent().putExtra("access_token", "fb-token");

	@Test
	public void invitableFriendsArriveByPagesThenComplete() throws Exception {
		FacebookInst.getInstance().getFriendList();
		IntentForResult login = awaitStartedForResult();
		// Session.onActivityResult ignores a result whose code differs from the pending one, so
		// the answer must come back under LOGIN_TO_INVITE.
		assertEquals(FacebookInst.LOGIN_TO_INVITE, login.requestCode);
		answer(login, Activity.RESULT_OK, LOGGED_IN);
		awaitGame("responseGetFacebookFriendsComplete()");
		// One response call per graph page, in page order, then a single Complete.
		assertEquals("[responseGetFacebookFriends([{\"id\":\"inv1\",\"name\":\"Ann\"}]), "
				+ "responseGetFacebookFriends([{\"id\":\"inv2\",\"name\":\"Bob\"}]), responseGetFacebookFriendsComplete()]",
				game().toString());
	}

	@Test
	public void failedPageFailsTheFriendListAndTheNextLoadStartsOver() throws Exception {
		String graph = System.getProperty("facebook.graph");
		// A one-page graph whose cursor leads nowhere: the key /me/invitable_friends?after=lost is
		// absent, so Request.answer returns null and the response has no graph object.
		File lost = File.createTempFile("graph", ".json");
		Files.write(lost.toPath(), ("{\"/me/invitable_friends\": {\"data\": [{\"id\": \"inv1\", \"name\": \"Ann\"}],"
				+ " \"paging\": {\"cursors\": {\"after\": \"lost\"}}}}").getBytes(StandardCharsets.UTF_8));
		System.setProperty("facebook.graph", lost.getPath());
		try {
			FacebookInst.getInstance().getFriendList();
			answer(awaitStartedForResult(), Activity.RESULT_OK, LOGGED_IN);
			awaitGame("responseGetFacebookFriendsFail()");
		} finally {
			System.setProperty("facebook.graph", graph);
			lost.delete();
		}
		ShadowLog.clear();
		// The session from the first login is still active, so no login is needed; the load must
		// start again from the first page.
		FacebookInst.getInstance().loadMoreFriend(Session.getActiveSession());
		awaitGame("responseGetFacebookFriendsComplete()");
		assertTrue(game().get(0).contains("inv1"));
	}

	@Test
	public void cancelledLoginFailsTheFriendList() throws Exception {
		FacebookInst.getInstance().getFriendList();
		// The cancel closes the session as CLOSED_LOGIN_FAILED, which must reach the game as Fail.
		answer(awaitStartedForResult(), Activity.RESULT_CANCELED, null);
		awaitGame("responseGetFacebookFriendsFail()");
	}

	@Test
	public void inviteSendsSuccessAndOnlyLogsCancel() throws Exception {
		FacebookInst fb = FacebookInst.getInstance();
		fb.inviteFriend("Play with me", "inv1,inv2");
		click(AlertDialog.BUTTON_NEGATIVE);
		// Cancel arrives as FacebookOperationCanceledException, which is only logged under
		// inviteFriend and never passed to the game.
		assertTrue(game().isEmpty());
		List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("inviteFriend");
		assertTrue(logged.get(logged.size() - 1).msg.contains("FacebookOperationCanceledException"));
		fb.inviteFriend("Play with me", "inv1,inv2");
		click(AlertDialog.BUTTON_POSITIVE);
		awaitGame("sendInviteSuccess()");
	}

	@Test
	public void loginShowsToastAndProfile() throws Exception {
		final AtomicBoolean avatarOnUiThread = new AtomicBoolean();
		ProxySelector system = ProxySelector.getDefault();
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				// URL connections ask the default ProxySelector for a proxy, so this records a
				// connection opened on the main thread; compareAndSet from false keeps a true once
				// set.
				avatarOnUiThread.compareAndSet(false, Looper.getMainLooper().isCurrentThread());
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			public void connectFailed(URI uri, SocketAddress address, IOException e) {
			}
		});
		try {
			assertEquals(0, FacebookMgr.checkSessionValid());
			FacebookMgr.login();
			answer(awaitStartedForResult(), Activity.RESULT_OK, LOGGED_IN);
			assertEquals("Đăng nhập thành công", ShadowToast.getTextOfLatestToast());
			assertEquals(1, FacebookMgr.checkSessionValid());
			assertEquals("nativeLoadDataUserDone(Test User, 100, , http://www.facebook.com/test.user)",
					awaitGame("nativeLoadDataUserDone"));
		} finally {
			ProxySelector.setDefault(system);
		}
		assertFalse(avatarOnUiThread.get());
		// Request logs the token only after INCLUDE_ACCESS_TOKENS is added to Settings, so the
		// bridge must never add it.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Request")) {
			assertFalse(item.msg, item.msg.contains("fb-token"));
		}
	}

	@Test
	public void friendsAndInviteNeedAnOpenSession() throws Exception {
		FacebookMgr.getFriend();
		FacebookMgr.inviteFriend();
		idle();
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(game().isEmpty());
		FacebookMgr.login();
		answer(awaitStartedForResult(), Activity.RESULT_OK, LOGGED_IN);

		FacebookMgr.getFriend();
		assertEquals("nativeLoadDataFriendDone([Ann,Bob], [11,22], [,])", awaitGame("nativeLoadDataFriendDone"));
		FacebookMgr.inviteFriend();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Th\u00e1\u00bb\u00b1c hi\u00e1\u00bb\u2021n th\u00c3\u00a0nh c\u00c3\u00b4ng", ShadowToast.getTextOfLatestToast());
		FacebookMgr.inviteFriend();
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("H\u00e1\u00bb\u00a7y ", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void savedTokenLogsInAtNextStartUntilLogOut() throws Exception {
		FacebookMgr.login();
		answer(awaitStartedForResult(), Activity.RESULT_OK, LOGGED_IN);
		// A stray entry, so the emptiness check after logOut proves the whole file is cleared, not
		// only the bridge's keys.
		activity.getSharedPreferences(SessionStore.KEY, Context.MODE_PRIVATE).edit().putString("token", "x").commit();

		newProcess();
		ThoiLoan again = Robolectric.buildActivity(ThoiLoan.class).setup().get();
		// The token Session cached in its own preferences opens the session at start, with no
		// login activity.
		assertEquals(1, FacebookMgr.checkSessionValid());
		assertNull(shadowOf(again).getNextStartedActivityForResult());

		FacebookMgr.logOut();
		idle();
		assertEquals("Đã đăng xuất khỏi facebook!", ShadowToast.getTextOfLatestToast());
		assertEquals(0, FacebookMgr.checkSessionValid());
		assertTrue(again.getSharedPreferences(SessionStore.KEY, Context.MODE_PRIVATE).getAll().isEmpty());
		// Session's token cache is emptied too, so a new Session starts CREATED, not
		// CREATED_TOKEN_LOADED.
		assertEquals(SessionState.CREATED, new Session(again).getState());
	}
}
