/*
 * Stand-in for the Facebook SDK 3 Session (the SDK and Facebook's sign-in service are not here).
 * Login is an activity started for result, as on a phone: RESULT_OK with an access_token extra
 * opens the session, any other result closes it. The token is kept in SharedPreferences, so a new
 * Session on the same device starts as CREATED_TOKEN_LOADED.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Session {
	public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
	public static final String ACTION_LOGIN = "com.facebook.LOGIN";
	public static final String EXTRA_PERMISSIONS = "permissions";
	public static final String EXTRA_ACCESS_TOKEN = "access_token";
	static final String TOKEN_CACHE = "com.facebook.Session";

	private static Session activeSession;

	private final SharedPreferences tokenCache;
	private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
	private final List<String> permissions = new ArrayList<String>();
	private SessionState state;
	private String accessToken;
	private OpenRequest pending;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public Session(Context context) {
		tokenCache = context.getSharedPreferences(TOKEN_CACHE, Context.MODE_PRIVATE);
		accessToken = tokenCache.getString(EXTRA_ACCESS_TOKEN, null);
		if (accessToken != null) {
			permissions.addAll(Arrays.asList(TextUtils.split(tokenCache.getString(EXTRA_PERMISSIONS, ""), ",")));
		}
		state = accessToken == null ? SessionState.CREATED : SessionState.CREATED_TOKEN_LOADED;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/**
	 * Nothing here saves a session into a bundle, so there is none to restore: null.
	 */
	public static Session restoreSession(Context context, SharedPreferences tokenCache, StatusCallback callback,
			Bundle bundle) {
		return null;
	}

	/**
	 * A new active session, opened with the callback when it has a saved token or may show the
	 * login; otherwise null.
	 */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		Session session = new Session(activity);
		// Set active even when null is returned below; the SDK sets the active session only when
		// it opens it.
		setActiveSession(session);
		if (session.state != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
			return null;
		}
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	/**
	 * No state check here; the SDK throws when the session is already open or has a pending
	 * request.
	 */
	public void openForRead(OpenRequest request) {
		addCallback(request.callback);
		if (state == SessionState.CREATED_TOKEN_LOADED) {
			setState(SessionState.OPENED, null);
		} else {
			startLogin(request);
			setState(SessionState.OPENING, null);
		}
	}

	/**
	 * No check that the session is open, which the SDK requires and throws without.
	 */
	public void requestNewReadPermissions(NewPermissionsRequest request) {
		addCallback(request.callback);
		startLogin(request);
	}

	private void startLogin(OpenRequest request) {
		pending = request;
		Intent login = new Intent(ACTION_LOGIN).putExtra(EXTRA_PERMISSIONS, TextUtils.join(",", request.permissions));
		request.activity.startActivityForResult(login, request.requestCode);
	}

	/**
	 * Finishes the pending login. A result with no pending login is ignored and gives false.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (pending == null || requestCode != pending.requestCode) {
			return false;
		}
		List<String> asked = pending.permissions;
		pending = null;
		String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
		if (resultCode != Activity.RESULT_OK || token == null) {
			setState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in canceled"));
			return true;
		}
		SessionState opened = isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED;
		accessToken = token;
		for (String permission : asked) {
			if (!permissions.contains(permission)) {
				permissions.add(permission);
			}
		}
		tokenCache.edit().putString(EXTRA_ACCESS_TOKEN, token)
				.putString(EXTRA_PERMISSIONS, TextUtils.join(",", permissions)).commit();
		setState(opened, null);
		return true;
	}

	public void closeAndClearTokenInformation() {
		tokenCache.edit().clear().commit();
		accessToken = null;
		permissions.clear();
		pending = null;
		// Always CLOSED here; the SDK closes a session still CREATED or OPENING as
		// CLOSED_LOGIN_FAILED.
		if (!isClosed()) {
			setState(SessionState.CLOSED, null);
		}
	}

	private void addCallback(StatusCallback callback) {
		if (callback != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Callbacks run at once inside the caller; the SDK posts them through a handler.
	 */
	private void setState(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<StatusCallback>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public boolean isClosed() {
		return state.isClosed();
	}

	public SessionState getState() {
		return state;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(permissions);
	}

	public static class OpenRequest {
		final Activity activity;
		StatusCallback callback;
		List<String> permissions = new ArrayList<String>();
		int requestCode = DEFAULT_AUTHORIZE_ACTIVITY_CODE;

		public OpenRequest(Activity activity) {
			this.activity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(String... permissions) {
			this.permissions = Arrays.asList(permissions);
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			this.requestCode = requestCode;
			return this;
		}
	}

	public static class NewPermissionsRequest extends OpenRequest {
		public NewPermissionsRequest(Activity activity, List<String> permissions) {
			super(activity);
			this.permissions = permissions;
		}

		@Override
		public NewPermissionsRequest setCallback(StatusCallback callback) {
			super.setCallback(callback);
			return this;
		}

		@Override
		public NewPermissionsRequest setRequestCode(int requestCode) {
			super.setRequestCode(requestCode);
			return this;
		}
	}
}
