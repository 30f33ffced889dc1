/*
 * Wraps the Facebook SDK's Session to give the game login, logout, profile, friend list and invite
 * features. The constructor reuses, restores or creates the active session, and quietly opens it
 * when a cached token exists. login opens it with a callback that shows a toast and then fetches
 * the profile. Profile and friend results are enriched with avatar redirect URLs on worker
 * threads, then passed to native methods on the GL thread. The activity and GL view are static
 * fields shared with the static getInfoProfile, and setGLSurfaceView must run before any result
 * arrives.
 */
package com.zaltatia.social;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.LoggingBehavior;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.Settings;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookConnector {
    /**
     * Passed by login, so a successful interactive login shows a toast and then loads the profile.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallback();
    /**
     * A no-op callback used for restoring and quietly reopening a session, so those paths produce
     * no UI and no profile fetch.
     */
    private Session.StatusCallback statusCallBackFirst = new SessionStatusCallbackFirst();
    /**
     * Static so that the static getInfoProfile and the inner callbacks can reach it; each new
     * connector overwrites it.
     */
    private static Activity activity;
    private static Bundle savedInstanceState;
    private String[] FACEBOOK_PERMISSIONS;
    /**
     * The application context used for the invite toasts and for SessionStore.clear.
     */
    private Context context;
    private static GLSurfaceView mGLSurfaceView = null;
    public FacebookConnector(String facebookAppId, Activity activity,
            Context context, String[] permissions, Bundle savedInstanceState) {
        this.context = context;
        this.FACEBOOK_PERMISSIONS = permissions;
        FacebookConnector.activity = activity;
        FacebookConnector.savedInstanceState = savedInstanceState;
        // Adds access tokens to the SDK's log output, in debuggable builds only.
        if ((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            Settings.addLoggingBehavior(LoggingBehavior.INCLUDE_ACCESS_TOKENS);
        }
        // An existing active session is kept. Otherwise one is restored from the saved bundle, or
        // a new one is created, and it becomes the active session.
        Session session = Session.getActiveSession();
        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(activity, null, statusCallBackFirst,
                        savedInstanceState);
            }
            if (session == null) {
                session = new Session(activity);
            }
            Session.setActiveSession(session);            
        }
        // CREATED_TOKEN_LOADED means a cached token was found. The session is opened for read
        // without prompting the user, using the no-op callback.
        if(session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
        	Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallBackFirst);
        	session.openForRead(request);
        }

    }
    
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    	FacebookConnector.mGLSurfaceView = glSurfaceView;
    }
    
    
    /**
     * A session that is neither opened nor closed, such as a new one, is opened on the UI thread.
     * An opened or closed session instead goes through openActiveSession with the login UI
     * allowed, which makes and opens a fresh active session.
     */
    public void login() {
        Session session = Session.getActiveSession();
        if (!session.isOpened() && !session.isClosed()) {
	        activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	Session.OpenRequest request = new Session.OpenRequest(activity).setCallback(statusCallback);
	                session.openForRead(request);
	            }
	        });
        } else {
            Session.openActiveSession(activity, true, statusCallback);
        }
    }

    public void logout() {
    	Session session = Session.getActiveSession();
    	// closeAndClearTokenInformation removes the cached token, so a later constructor finds no
    	// CREATED_TOKEN_LOADED state to reopen.
    	if (!session.isClosed()) {
	        session.closeAndClearTokenInformation();
	        activity.runOnUiThread(new Runnable() {
	            public void run() {
	            	Toast.makeText(activity, "Đã đăng xuất khỏi facebook!", Toast.LENGTH_LONG).show();
	            	SessionStore.clear(context);
	            }
	        });
	        
    	}

    }
    /**
     * Only acts on an open session. The callback's work runs on its own thread, because
     * getAvatarUrl makes a blocking network call. The result goes to native code on the GL thread,
     * and any failure, including a null user, is swallowed.
     */
    public static void getInfoProfile(){
    	Session session = Session.getActiveSession();
    	if (session != null && session.isOpened()) {
    		Bundle params = new Bundle();
    		params.putString("fields", "name,picture");
    		Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

				@Override
				public void onCompleted(final GraphUser user, final Response response) {
					new Thread(new Runnable() {
						public void run() {
							if (response != null) {
								try {
									String name = user.getName();
									 String userUID = user.getId();
									 String userLink = user.getLink();
									 // This Graph picture URL answers with a redirect;
									 // getAvatarUrl returns the image address from that redirect.
									 String picURL = "http://graph.facebook.com/" + userUID
							                        + "/picture";
									 picURL = getAvatarUrl(picURL);
							            Log.i("sername", name + userUID
							                    + picURL);
					        
							        // Copied into a final local so the GL-thread runnable can
							        // capture it.
							        final String avatar = picURL;
									 mGLSurfaceView.queueEvent(new Runnable() { 
						                    @Override 
						                    public void run() {
						                        nativeLoadDataUserDone(name, userUID, avatar, userLink);
						                    }
						                });
								} catch (Exception e) {
								}
							}
						}
					}).start();
				}
    		});
		}
    }

    /**
     * Queries, through FQL, the friends who also use the app. The request is built on the UI
     * thread and sent asynchronously.
     */
    public void getFriendList() {
    	activity.runOnUiThread(new Runnable() {
    		public void run() {

    			Session session = Session.getActiveSession();

    			if (session != null && session.isOpened()) {
    				String fqlQuery = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user = 1";
    				Bundle params = new Bundle();
    				params.putString("q", fqlQuery);
    				Request request = new Request(session, "/fql",
    						params, HttpMethod.GET,
    						new Request.Callback() {
    					public void onCompleted(final Response response) {
    						// The avatar lookups block on the network, so this runs on its own thread.
    						new Thread(new Runnable() {
    							public void run() {
    								try {
    									GraphObject graph = response.getGraphObject();
    									JSONObject jo = graph
    											.getInnerJSONObject();
    									JSONArray jArray = new JSONArray(jo
    											.getString("data"));

    									// The three arrays are index-aligned: entry i of each
    									// describes the same friend.
    									String userNameList[] = new String[jArray.length()];
    									String idList[] = new String[jArray.length()];
    									String pictureList[] = new String[jArray
    									                                    .length()];
    									// Each friend costs one blocking avatar lookup, so the
    									// time taken grows with the number of friends.
    									for (int i = 0; i < jArray.length(); i++) {
    										JSONObject obj = jArray.getJSONObject(i);
    										idList[i] = obj.getString("uid");
    										pictureList[i] = getAvatarUrl("http://graph.facebook.com/" + idList[i]
    												+ "/picture");
    										userNameList[i] = obj.getString("name");
    									}
    									// All three arrays are handed to native code together,
    									// only after every lookup has finished.
    									mGLSurfaceView.queueEvent(new Runnable() { 
    					                    @Override 
    					                    public void run() {
    					                    	nativeLoadDataFriendDone(userNameList, idList, pictureList);
    					                    }
    					                });

    								} catch (Exception e) {
    									e.printStackTrace();
    								}
    							}
    						}).start();

    					}
    				});
    				// executeBatchAsync sends the single request off the UI thread, and its
    				// callback runs later.
    				Request.executeBatchAsync(request);
    			}
    		}
    	});
    }
    
    public void inviteFriend() {
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
    			Session session = Session.getActiveSession();
    	    	if (session != null && session.isOpened()) {
    	    		Bundle params = new Bundle();
    	    		params.putString("message","M\u00c3\u00acnh ch\u00c6\u00a1i Farmery hay l\u00e1\u00ba\u00afm, b\u00e1\u00ba\u00a1n ch\u00c6\u00a1i c\u00c3\u00b9ng m\u00c3\u00acnh nha !");

    	    		WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(activity, session, params))
    	    				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

    	    					@Override
    	    					public void onComplete(Bundle values,
    	    							FacebookException error) {
    	    						// A cancellation gets one toast and any other error gets
    	    						// another; neither is reported to native code.
    	    						if (error != null) {
    	    							if (error instanceof FacebookOperationCanceledException) {
    	    								Toast.makeText(context,
    	    										"H\u00e1\u00bb\u00a7y ",
    	    										Toast.LENGTH_SHORT)
    	    										.show();
    	    							} else {
    	    								Toast.makeText(context,
    	    										"L\u00e1\u00bb\u2014i m\u00e1\u00ba\u00a1ng ",
    	    										Toast.LENGTH_SHORT)
    	    										.show();
    	    							}
    	    						} else {
    	    							// With no error, a non-null request id means invitations
    	    							// were sent. A null id takes the other toast.
    	    							final String requestId = values
    	    									.getString("request");
    	    							if (requestId != null) {
    	    								Toast.makeText(
    	    										context,
    	    										"Th\u00e1\u00bb\u00b1c hi\u00e1\u00bb\u2021n th\u00c3\u00a0nh c\u00c3\u00b4ng",
    	    										Toast.LENGTH_SHORT)
    	    										.show();
    	    							} else {
    	    								Toast.makeText(context,
    	    										"H\u00e1\u00bb\u00a7y",
    	    										Toast.LENGTH_SHORT)
    	    										.show();
    	    							}
    	    						}
    	    					}

    	    				}).build();
    	    		requestsDialog.show();
    			}
    		}
    	});
    }
	/**
	 * True only when an active session exists and is open.
	 */
	public boolean isSessionValid() {
		Session session = Session.getActiveSession();
		return (session != null && session.isOpened());
	}
    
    /**
     * Called only from runnables queued on the GL thread. The three arrays always have equal
     * length.
     */
    public static  native void nativeLoadDataFriendDone(String[] userNameList,String[] idList,String[] pictureList);
    public native static void nativeLoadDataUserDone(String userName, String userUid, String profileURL, String userLink);

    
    /**
     * Runs on every session state change, but acts only when the session is open: it posts a toast
     * and starts a profile fetch.
     */
    public class SessionStatusCallback implements Session.StatusCallback {
    	@Override
    	public void call(Session session, SessionState state,
    			Exception exception) {
    		if (session.isOpened()) {	
    			FacebookConnector.activity.runOnUiThread(new Runnable() { 
                    @Override 
                    public void run() {
                    	Toast.makeText(activity, "Đăng nhập thành công", Toast.LENGTH_LONG).show();
                    }
                });
    			getInfoProfile();
    		}
    	}
    	
    }
    
    /**
     * Does nothing for any state, which keeps restore and the quiet reopen silent.
     */
    public class SessionStatusCallbackFirst implements Session.StatusCallback {
    	@Override
    	public void call(Session session, SessionState state,
    			Exception exception) {
    	}
    	
    }
    
    public void onStart() {
    }

    public void onStop() {
    }

    // Returns the redirect target of the given URL without following it.
    private static String getAvatarUrl(String url) {
		// The result is never null: a missing Location header or any I/O error yields the empty
		// default.
		String urlRedirect = "";
		try {
			URL address = new URL(url);
			// setFollowRedirects is a static setting, so it turns off redirect following for every
			// HttpURLConnection the process creates afterwards.
			HttpURLConnection.setFollowRedirects(false);
			HttpURLConnection con = (HttpURLConnection) address
					.openConnection();
			// Reading the header sends the request. A response without a Location header gives
			// null, which the code below replaces.
			urlRedirect = con.getHeaderField("Location");
			con.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (urlRedirect == null)
			urlRedirect = "";
		return urlRedirect;
	}
}
