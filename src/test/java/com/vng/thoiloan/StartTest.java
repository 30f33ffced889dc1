/*
 * Checks that onCreate joins the activity, the bundle and the view into Connector, and that a call
 * queued on the view's GL thread reaches the game.
 */
package com.vng.thoiloan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.connector.Connector;
import com.platform.AndroidPlatform;

import org.junit.Test;

public class StartTest extends GameTestBase {
	@Test
	public void startJoinsTheBridgesAndTheGameView() throws Exception {
		assertSame(activity, ThoiLoan.instance);
		assertSame(activity, Connector.instance().mainActivity);
		// A fresh start has no saved state, so the bundle is null.
		assertEquals(null, Connector.instance().mainBundle);
		assertSame(activity.findViewById(android.R.id.content), Connector.instance().glSurface.getParent());
		Connector.instance().glSurface.queueEvent(new Runnable() {
			public void run() {
				AndroidPlatform.sendInviteFail();
			}
		});
		assertEquals("sendInviteFail()", awaitGame("sendInviteFail"));
	}
}
