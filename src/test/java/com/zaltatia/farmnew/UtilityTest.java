/*
 * Checks UtilityHelper, SmsMgr and PhoneUtility against Robolectric shadows. It covers dialogs and
 * toasts on the main looper, links and mail through started intents, and old-app removal offered
 * once. It also covers device info through nativeSetDeviceInfo, file cleanup and SMS sending. Each
 * check reads the shadow's latest dialog, toast or started activity.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.vng.thoiloan.GameTestBase;
import com.zaltatia.social.SmsMgr;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UtilityTest extends GameTestBase {
	/**
	 * Pops the next started activity off the shadow's queue, so consecutive calls see consecutive
	 * launches.
	 */
	private Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void dialogsReportTheirButtons() throws Exception {
		// The value passed in must come back unchanged as the first argument of
		// nativeOnFinishDialog.
		long callback = 0x7f12345678L;
		UtilityHelper.showOkDialog("Title", "Message", "OK", callback);
		click(AlertDialog.BUTTON_NEUTRAL);
		// The middle argument is 1 in every case shown; the last is 1 for the OK and Yes buttons
		// and 0 for No.
		assertEquals("nativeOnFinishDialog(" + callback + ", 1, 1)", awaitGame("nativeOnFinishDialog"));

		// Each dialog is awaited on a cleared log, so the prefix cannot match an earlier dialog's
		// line.
		ShadowLog.clear();
		UtilityHelper.showYesNoDialog("Title", "Message", "Yes", "No", callback);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("nativeOnFinishDialog(" + callback + ", 1, 0)", awaitGame("nativeOnFinishDialog"));
		ShadowLog.clear();
		UtilityHelper.showYesNoDialog("Title", "Message", "Yes", "No", callback);
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals("nativeOnFinishDialog(" + callback + ", 1, 1)", awaitGame("nativeOnFinishDialog"));
	}

	@Test
	public void toasts() {
		UtilityHelper.showShortToast("short");
		// The toast only shows once the main looper has run.
		idle();
		assertEquals("short", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		UtilityHelper.showLongToast("long");
		idle();
		assertEquals("long", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
	}

	@Test
	public void linksOpenTheAppWhenInstalled() {
		// Without the Facebook app, Facebook links open their web address. After install they open
		// the app address, and openLinkFacebook builds it from the id as a profile link.
		UtilityHelper.openLink("http://example.com/news");
		assertEquals("http://example.com/news", nextStarted().getDataString());
		UtilityHelper.openFacebookLink("http://www.facebook.com/page", "fb://page/1");
		assertEquals("http://www.facebook.com/page", nextStarted().getDataString());
		SmsMgr.callHttpRequest("http://example.com/pay");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		SmsMgr.openLinkFacebook("page", "1");
		assertEquals("http://www.facebook.com/page", nextStarted().getDataString());

		install("com.facebook.katana");
		UtilityHelper.openFacebookLink("http://www.facebook.com/page", "fb://page/1");
		assertEquals("fb://page/1", nextStarted().getDataString());
		SmsMgr.openLinkFacebook("page", "1");
		assertEquals("fb://profile/1", nextStarted().getDataString());
	}

	@Test
	public void sendMailOpensAChooserOrSaysThereIsNoMailApp() {
		UtilityHelper.sendMail("help@example.com", "Subject", "Body");
		idle();
		Intent chooser = nextStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", mail.getType());
		assertArrayEquals(new String[] { "help@example.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));

		// With the shadow checking activities, no installed app takes the mail intent, so sendMail
		// shows the no-client toast instead.
		shadowOf((Application) activity.getApplicationContext()).checkActivities(true);
		UtilityHelper.sendMail("help@example.com", "Subject", "Body");
		idle();
		assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void oldAppIsOfferedForRemovalOnce() {
		UtilityHelper.checkAndRemoveOldApp();
		idle();
		// Without the old package, nothing is shown and no preference is written.
		assertNull(ShadowAlertDialog.getLatestDialog());
		assertTrue(activity.getSharedPreferences(UtilityHelper.PREF_FILE_NAME, Context.MODE_PRIVATE).getAll().isEmpty());
		assertFalse(UtilityHelper.checkExistApp("com.zaltatia.farm"));

		install("com.zaltatia.farm");
		assertTrue(UtilityHelper.checkExistApp("com.zaltatia.farm"));
		UtilityHelper.checkAndRemoveOldApp();
		// Accepting starts ACTION_DELETE for the old package.
		click(AlertDialog.BUTTON_POSITIVE);
		Intent remove = nextStarted();
		assertEquals(Intent.ACTION_DELETE, remove.getAction());
		assertEquals("package:com.zaltatia.farm", remove.getDataString());

		Dialog offered = ShadowAlertDialog.getLatestDialog();
		// A third call shows no new dialog; the latest one is still the dialog offered before.
		UtilityHelper.checkAndRemoveOldApp();
		idle();
		assertSame(offered, ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void deviceInfoGivesEmptyForWhatIsMissing() throws Exception {
		assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), UtilityHelper.getExternalDataPath());
		UtilityHelper.setDeviceInfos(activity);
		// With no permission and no account, every field is empty; the order is phone number,
		// account, then device id.
		assertEquals("nativeSetDeviceInfo(, , )", awaitGame("nativeSetDeviceInfo"));

		ShadowLog.clear();
		// Granting the phone-state permission lets PhoneUtility read the line number and the
		// device id.
		shadowOf((Application) activity.getApplicationContext()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("0901234567");
		shadowOf(telephony).setDeviceId("356938035643809");
		shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));
		UtilityHelper.setDeviceInfos(activity);
		assertEquals("nativeSetDeviceInfo(0901234567, player@gmail.com, 356938035643809)", awaitGame("nativeSetDeviceInfo"));
	}

	@Test
	public void cleanFileDataKeepsNonEmptyFolders() throws Exception {
		File files = activity.getFilesDir();
		assertTrue(new File(files, "save.dat").createNewFile());
		File folder = new File(files, "cache");
		assertTrue(folder.mkdir());
		assertTrue(new File(folder, "inner.dat").createNewFile());
		// Files at the top of the files directory are deleted; a folder that still holds a file
		// stays, with its content.
		UtilityHelper.cleanFileData();
		assertFalse(new File(files, "save.dat").exists());
		assertTrue(new File(folder, "inner.dat").exists());
	}

	@Test
	public void sendSmsGoesThroughSmsManager() {
		SmsMgr.sendSms("8085", "TL NAP");
		// The destination and text reach the default SmsManager unchanged.
		assertEquals("8085", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("TL NAP", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText());
	}
}
