/*
 * Gives native code a static facade over a single FacebookConnector. The constructor must run
 * first: it stores the activity and builds the connector that every static method forwards to.
 * setGLSurfaceView passes the render view on, and checkSessionValid turns the session check into 1
 * or 0.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

public class FacebookMgr {
	
	private final static String FACEBOOK_APPID = "PUT YOUR FACEBOOK APP ID HERE";
    private final static String FACEBOOK_PERMISSION = "publish_stream";
	
    private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
    static Activity mActivity;
    public static FacebookConnector facebookConnector;
    private static GLSurfaceView mGLSurfaceView = null;
    
    /**
     * Each construction replaces the static connector; earlier references held by callers are not
     * updated.
     */
    public FacebookMgr(Activity activity, Bundle savedInstanceState) {
    	mActivity = activity;
    	facebookConnector = new FacebookConnector(APP_ID, mActivity, 
                mActivity.getApplicationContext(), new String[] {
                    FACEBOOK_PERMISSION }, savedInstanceState);
    }
    /**
     * facebookConnector is null until the constructor runs, so calling this first throws.
     */
    public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    	mGLSurfaceView = glSurfaceView;
    	facebookConnector.setGLSurfaceView(mGLSurfaceView);
    }
    
    
    public static void login() {
    		facebookConnector.login();
    }

    public static void logOut() {
    	facebookConnector.logout();

    }
    
    public static void inviteFriend() {
    	facebookConnector.inviteFriend();
    }
    
    /**
     * Returns 1 for an open session and 0 otherwise, giving callers an int.
     */
    public static int checkSessionValid() { 
    	return facebookConnector.isSessionValid() ? 1 : 0;
    }
    
    public static void getFriend() {
    	facebookConnector.getFriendList();
    }


}
