/*
 * Exercises the notification path end to end. UtilityHelper stores rows through NotifyAdapter and
 * starts NotifyService, and runStartedService plays the system by running that started intent
 * once. The assertions read the table directly, the shadow notification and alarm managers, and
 * the log.
 */
package com.zaltatia.farmnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.vng.thoiloan.GameTestBase;
import com.zaltatia.farm.notification.NotifyAdapter;
import com.zaltatia.farm.notification.NotifyItem;
import com.zaltatia.farm.notification.NotifyService;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

public class NotifyTest extends GameTestBase {
	/**
	 * Opens a separate adapter on the same database file, so it sees what UtilityHelper wrote.
	 */
	private List<NotifyItem> stored() {
		NotifyAdapter adapter = new NotifyAdapter(activity).open();
		List<NotifyItem> items = adapter.getAllNotification();
		adapter.close();
		return items;
	}

	/** Runs the service that UtilityHelper asked for, as the system would. */
	private ServiceController<NotifyService> runStartedService() {
		Intent started = shadowOf(activity).getNextStartedService();
		// Takes the next started intent off the shadow's queue and delivers it once through create
		// and startCommand; each later start needs another call.
		return Robolectric.buildService(NotifyService.class, started).create().startCommand(0, 1);
	}

	@Test
	public void addNotifyStoresOneRowInMilliseconds() throws Exception {
		UtilityHelper.addNotify("Crops are ready", 2000000000L);
		List<NotifyItem> items = stored();
		assertEquals(1, items.size());
		// addNotify takes seconds and stores milliseconds: 2000000000 becomes 2000000000000.
		assertEquals(2000000000000L, items.get(0).getLong("_time"));
		// The second showNotify log line ends with the stored time, formatted by getTimeString,
		// followed by the content.
		String logged = ShadowLog.getLogsForTag("showNotify").get(1).msg;
		assertTrue(logged, logged.endsWith(items.get(0).getTimeString() + ", Crops are ready"));

		// With the adapter cleared, as before setActivity, addNotify must return without throwing.
		setStatic(UtilityHelper.class, "mDbAdapter", null);
		UtilityHelper.addNotify("before setActivity", 1);
	}

	@Test
	public void showNotifyPostsWhatIsDueAndWaitsForTheRest() throws Exception {
		// One hour ahead, in seconds. Time 1 is long past and is posted at once, while this row
		// waits for the alarm.
		long later = System.currentTimeMillis() / 1000 + 3600;
		UtilityHelper.addNotify("due", 1);
		UtilityHelper.addNotify("later", later);
		UtilityHelper.showNotify();
		runStartedService();

		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("due", posted.get(0).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("ThoiLoan", posted.get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(1, stored().size());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		// The alarm is set at the first future row's time in milliseconds; the due row was posted
		// and deleted, leaving one row.
		assertEquals(later * 1000, shadowOf(alarms).getNextScheduledAlarm().triggerAtTime);
	}

	@Test
	public void cancelAllEmptiesTheTableAndStopsAlarmAndNotifications() throws Exception {
		UtilityHelper.addNotify("due", 1);
		UtilityHelper.addNotify("later", System.currentTimeMillis() / 1000 + 3600);
		UtilityHelper.showNotify();
		runStartedService();

		// cancelAllNotification empties the table and starts the service with the stop action.
		// That action cancels the alarm, clears the posted notifications and stops the service.
		UtilityHelper.cancelAllNotification();
		ServiceController<NotifyService> service = runStartedService();
		assertTrue(stored().isEmpty());
		AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(notifications).size());
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void onCloseClosesTheDatabaseUntilTheNextStart() throws Exception {
		// After onClose, addNotify stores nothing until the recreated activity's onCreate sets
		// things up again.
		UtilityHelper.onClose();
		UtilityHelper.addNotify("after close", 1);
		assertTrue(stored().isEmpty());

		activity = controller.recreate().get();
		UtilityHelper.addNotify("after restart", 1);
		assertEquals(1, stored().size());
	}

	@Test
	public void adapterGivesNewIdsAndReplacesTheSameId() throws Exception {
		NotifyAdapter adapter = new NotifyAdapter(activity).open();
		NotifyItem first = adapter.getNewAlarm();
		first.set("_content", "one");
		first.set("_time", 1000L);
		adapter.saveNotification(first);
		NotifyItem second = adapter.getNewAlarm();
		// getNewAlarm reserves MAX(_id)+1, so once the first item is saved the next id is one
		// higher. Saving the first item again replaces its row instead of adding one.
		assertEquals(first.getInt("_id") + 1, second.getInt("_id"));

		first.set("_content", "changed");
		adapter.saveNotification(first);
		List<NotifyItem> items = adapter.getAllNotification();
		assertEquals(1, items.size());
		assertEquals("changed", items.get(0).getContentText());
		adapter.close();
	}
}
