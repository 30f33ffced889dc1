/*
 * Hosts the game. The static block loads the native game library before any native call can run.
 * onCreate runs the Cocos2d-x base first, then hands the activity, saved bundle and game view to
 * Connector and to each bridge. Resume, activity results and destroy are forwarded to the bridges,
 * and on destroy the bridges close before the base destroys the activity.
 */
package com.vng.thoiloan;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.connector.Connector;
import com.facebook.Session;
import com.torletor.SocialConnector;
import com.zaltatia.farmnew.PhoneUtility;
import com.zaltatia.farmnew.UtilityHelper;
import com.zaltatia.social.FacebookMgr;
import com.zaltatia.social.SmsMgr;
import com.zaltatia.social.SocialManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity. It hands itself, its saved bundle and the game view to every bridge.
 */
public class ThoiLoan extends Cocos2dxActivity {
	public static ThoiLoan instance;

	static {
		System.loadLibrary("game");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the bridges start, so isHighRes and other static readers find the activity;
		// it stays until the next onCreate replaces it.
		instance = this;
		Connector.instance().mainActivity = this;
		Connector.instance().mainBundle = savedInstanceState;
		Connector.instance().glSurface = mGLSurfaceView;
		SocialConnector.instance().onActiveApp();
		UtilityHelper.setActivity(this);
		UtilityHelper.setGLSurfaceView(mGLSurfaceView);
		SocialManager.setActivity(this);
		SocialManager.setGLSurfaceView(mGLSurfaceView);
		new FacebookMgr(this, savedInstanceState);
		FacebookMgr.setGLSurfaceView(mGLSurfaceView);
		new SmsMgr(this);
		PhoneUtility.setActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SocialConnector.instance().onResume();
	}

	/**
	 * FacebookMgr's login has no way back but the active session, so it gets every result too.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// SocialConnector sees the result before the Facebook session does, and both see every
		// request code.
		SocialConnector.instance().onActivityResult(requestCode, resultCode, data);
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(this, requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		UtilityHelper.onClose();
		SocialConnector.instance().closeApp();
		super.onDestroy();
	}

	public static boolean isHighRes() {
		DisplayMetrics metrics = instance.getResources().getDisplayMetrics();
		// Uses the longer side so orientation does not matter: 720x1280 gives true, and 800x1200
		// gives false.
		return Math.max(metrics.widthPixels, metrics.heightPixels) >= 1280;
	}
}
