/*
 * Runs ThoiLoan once through create, start and resume, then prints the game view held by
 * Connector. It asserts nothing; the printed log is the whole output.
 */
package com.vng.thoiloan;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the Android host would: ThoiLoan through onCreate, onStart and onResume. Not
 * part of the test run; see the README for the command, which prints the log, the game's lines
 * (tag "game") among it.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void launch() {
		ThoiLoan game = Robolectric.buildActivity(ThoiLoan.class).setup().get();
		System.out.println("ThoiLoan started, game view: " + com.connector.Connector.instance().glSurface);
	}
}
