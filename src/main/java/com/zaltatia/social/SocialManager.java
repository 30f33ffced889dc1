/*
 * Fetches a session key on a worker thread with SessionkeyZingMe.getSessionkeySSO3 and reports it
 * to native code. setActivity and setGLSurfaceView only store static references.
 * getZingMeSessionKey needs the GL view, because the result, with its callback address, is queued
 * back onto the render thread.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.util.Log;

import com.vng.zing.SessionkeyZingMe;

public class SocialManager {
	private static Activity mActivity = null;
	private static GLSurfaceView mGLSurfaceView = null;
	private static long zingMeSessionCallback = 0;

	public static void setActivity(final Activity activity) {
		mActivity = activity;
	}

	public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}

	/**
	 * Receives the callback address unchanged, the key, and a result of 1 for a non-empty key or 0
	 * otherwise.
	 */
	private native static void nativeZingSessionRequestComplete(
			long callbackAddress, String sessionKey, final int result);

	/**
	 * The lookup runs on a new thread so that the blocking call stays off the caller's thread.
	 */
	public static void getZingMeSessionKey(final String user, final String pass,final long callback_address) {
		Log.i("getZingMeSessionKey", "getZingMeSessionKey");
		Thread th = new Thread(new Runnable() {

			@Override
			public void run() {
				String sessionKey = SessionkeyZingMe.getSessionkeySSO3(user,
						pass, true);
				int ret = 0;
				// A key of any non-zero length compares unequal to the empty string, so any
				// non-empty key sets the result to 1.
				if (sessionKey.compareToIgnoreCase("") != 0)
					ret = 1;
				final int resultCode = ret;
				// The native callback runs on the GL thread, not on this worker thread.
				mGLSurfaceView.queueEvent(new Runnable() {
					@Override
					public void run() {
						nativeZingSessionRequestComplete(
								callback_address, sessionKey, resultCode);
					}
				});
			}
		});
		th.start();
	}

}
