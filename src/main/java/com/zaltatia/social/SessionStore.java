/*
 * Empties the private preferences file that keeps the saved Facebook session; commit writes it
 * before returning.
 */
package com.zaltatia.social;

import android.content.Context;

/**
 * The app's saved Facebook session preferences.
 */
public class SessionStore {
	static final String KEY = "facebook-session";

	public static void clear(Context context) {
		context.getSharedPreferences(KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
}
