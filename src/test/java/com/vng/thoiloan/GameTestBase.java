/*
 * Base for tests that run the whole activity under Robolectric. Before each test it clears the log
 * and the process-wide statics, then builds ThoiLoan through create, start and resume; afterwards
 * it pauses, stops and destroys it. The calls the game receives are log lines under tag game, read
 * by game() and awaitGame. awaitStartedForResult and answer play the system side of activities
 * started for result.
 */
package com.vng.thoiloan;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.Session;
import com.torletor.FacebookInst;
import com.torletor.SocialConnector;
import com.zaltatia.farmnew.UtilityHelper;
import com.zing.zalo.zalosdk.oauth.ZaloOAuth;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts ThoiLoan as a new process would, and reads what the game receives from the game
 * stand-in's log.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<ThoiLoan> controller;
	protected ThoiLoan activity;

	@Before
	public void startGame() throws Exception {
		ShadowLog.clear();
		newProcess();
		controller = Robolectric.buildActivity(ThoiLoan.class).setup();
		activity = controller.get();
	}

	@After
	public void finishGame() {
		controller.pause().stop().destroy();
	}

	/** Static state lives as long as the process; a test starts with none. */
	protected static void newProcess() throws Exception {
		// Robolectric runs every test in one JVM, so these statics would carry over between tests;
		// each is reset by reflection or through its own setter.
		setStatic(SocialConnector.class, "_inst", null);
		setStatic(UtilityHelper.class, "mDbAdapter", null);
		Session.setActiveSession(null);
		FacebookInst.instance = null;
		Field code = ZaloOAuth.class.getDeclaredField("oauthCode");
		code.setAccessible(true);
		code.set(ZaloOAuth.Instance, "");
	}

	protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	protected static List<String> game() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("game")) {
			lines.add(item.msg);
		}
		return lines;
	}

	/**
	 * Runs every task queued on the main looper, so posted dialogs, toasts and callbacks have
	 * happened before the test looks.
	 */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a button of the dialog shown last. */
	protected static void click(int button) {
		idle();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	/** Waits for the game to receive a call that starts with prefix, and returns it. */
	protected static String awaitGame(String prefix) throws InterruptedException {
		// Polls up to 500 times, 10 ms apart, or about 5 seconds, idling the main looper each
		// time. This gives calls made off the main thread time to arrive.
		for (int i = 0; i < 500; i++) {
			idle();
			for (String line : game()) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
			Thread.sleep(10);
		}
		// fail always throws, so the null below is never returned; the message lists every call
		// received so far.
		fail(prefix + " not received; the game got " + game());
		return null;
	}

	/** Waits for the activity that the game started for result. */
	protected IntentForResult awaitStartedForResult() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			idle();
			// Takes the intent off the shadow's queue, so each started activity is returned only
			// once.
			IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
			if (started != null) {
				return started;
			}
			Thread.sleep(10);
		}
		fail("no activity started for result");
		return null;
	}

	/** Answers the activity started for result, as the system would. */
	protected void answer(IntentForResult started, int resultCode, Intent data) {
		// Delivers the result to ThoiLoan.onActivityResult, then idles so its follow-up work runs
		// before the test goes on.
		shadowOf(activity).receiveResult(started.intent, resultCode, data);
		idle();
	}

	/**
	 * Registers the package with the shadow package manager so install checks find it.
	 */
	protected void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(activity.getPackageManager()).installPackage(info);
	}
}
