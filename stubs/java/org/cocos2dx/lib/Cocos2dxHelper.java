/*
 * Stand-in for cocos2d-x's Cocos2dxHelper (the engine is not here): only what the bridges call.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxHelper {
	private static String sWritablePath;

	public static void init(Activity activity) {
		sWritablePath = activity.getFilesDir().getAbsolutePath();
	}

	/**
	 * The folder where the game writes its files: the activity's files folder.
	 */
	public static String getCocos2dxWritablePath() {
		return sWritablePath;
	}
}
