/*
 * Wraps the Facebook SDK session for two flows. The login flow reports the access token and
 * account name back to the platform layer. The friend flow loads invitable friends page by page
 * for an invite dialog. Both flows use the SDK's active session, which initFacebook and
 * getFriendList restore or create from Connector's main activity and saved bundle before opening
 * it. Login states go to SessionStatusCallback; friend-flow states go to
 * LoginToInviteFriendCallBack, which starts loadMoreFriend once the session opens. Activity
 * results must be passed to onResult so the SDK can finish a login it started. The paging cursor
 * `after` is shared between successive loadMoreFriend requests.
 */
package com.torletor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.connector.Connector;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.platform.AndroidPlatform;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInst
{
    /**
     * Request code of the open and new-permission requests made by getFriendList; SocialConnector
     * sends results with this code to onResult.
     */
    public static final int				LOGIN_TO_INVITE				= 2001;
    private Session                     session;
    /**
     * Login-path callback, attached when initFacebook restores a session and passed to the open
     * requests in onLogin.
     */
    private Session.StatusCallback	    statusCallback				= new SessionStatusCallback();
    /**
     * Filled only by getInstance; the constructor does not set it, so instances made with new are
     * not stored here.
     */
    public static FacebookInst instance = null;

    /**
     * Cursor of the next invitable-friends page; null means the next request starts at the first
     * page.
     */
    String               				after;
    /**
     * Friend-flow callback; getFriendList removes it from the session before passing it to a new
     * request.
     */
    private Session.StatusCallback      loginToInvite;
    
    /**
     * Read permissions asked for at login and checked by getFriendList before it opens the friend
     * flow.
     */
    static final String[] FB_PERMISSION =
    {
        "public_profile", //
        "user_friends", //
    };

    /**
     * Creates the shared instance on first call; the constructor runs initFacebook, so Connector's
     * main activity must already be set.
     */
    public static FacebookInst getInstance()
    {
        if (instance == null)
        {
            instance = new FacebookInst();
        }
        return instance;
    }

    public FacebookInst()
    {
        after = null;
        initFacebook();
        loginToInvite = new LoginToInviteFriendCallBack();
    }

    /**
     * Adopts the SDK's active session as it is when one exists, without attaching statusCallback.
     * Otherwise it restores one from the saved bundle, falls back to a fresh unopened session, and
     * makes that the active session.
     */
    public void initFacebook()
    {
        Activity activity = Connector.instance().mainActivity;
        Bundle bSaveInstance = Connector.instance().mainBundle;

        session = Session.getActiveSession();
        if (session == null)
        {
            if (bSaveInstance != null)
            {
                session = Session.restoreSession(activity, null, statusCallback, bSaveInstance);
            }
            if (session == null)
            {
                session = new Session(activity);
            }
            Session.setActiveSession(session);

        }

    }

    public void onLogin()
    {
        final Activity activity = Connector.instance().mainActivity;
        // The session work is posted to the UI thread because opening a session can show the login
        // screen.
        activity.runOnUiThread(new Runnable()
        {          
            public void run()
            {
                // Drops any cached token so that the next open goes through login again;
                // initFacebook then re-reads the active session into the field.
                session.closeAndClearTokenInformation();
                initFacebook();
                System.out.println("FACEBOOK-LOGIN");

                // An opened or closed session cannot be opened again, so openActiveSession builds
                // a new one with login UI allowed. A created but unopened session is opened for
                // read with FB_PERMISSION instead.
                if (session.isOpened() || session.isClosed())
                {
                    session = Session.openActiveSession(activity, true, statusCallback);
                }
                else
                {
                    session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback).setPermissions(FB_PERMISSION));
                }
            }
        });
    }

    public void onResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("FacebookInst", "onResult");
        
        // Uses the active session rather than the field, since getFriendList may have made a
        // different session active.
        Session.getActiveSession().onActivityResult(Connector.instance().mainActivity, requestCode, resultCode, data);
    }

    public String getAccessToken()
    {
        // Reads the field session, which getFriendList does not update.
        return session.getAccessToken();
    }

    public void inviteFriend(final String message, final String inviteTokenList) 
    {
        // params stays empty; recipients and text are set on the builder, and inviteTokenList is
        // passed unchanged to setTo.
        final Bundle params = new Bundle();
        Log.d("inviteFriend", inviteTokenList);
        Connector.instance().mainActivity.runOnUiThread(new Runnable()
        {
            
            @Override
            public void run()
            {
                WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(Connector.instance().mainActivity, Session.getActiveSession(), params))
                .setTo(inviteTokenList)
                .setMessage(message)
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values, FacebookException error) {
                        // A cancel and any other error are both only logged; neither the success
                        // nor the failure report is sent.
                        if (error != null) {
                            if (error instanceof FacebookOperationCanceledException) {
                                Log.d("inviteFriend", error.toString());
                            } else {
                                Log.d("inviteFriend", error.toString());
                            }
                        } else {
                            // A dialog that completes without a "request" id is reported as a
                            // failed invite.
                            final String requestId = values.getString("request");
                            if (requestId != null) {
                                AndroidPlatform.sendInviteSuccess();
                            } else {
                                AndroidPlatform.sendInviteFail();
                            }
                        }
                    }

                })
                .build();
                requestsDialog.show();
            }
        });
    }

    /**
     * Acts only while the session is opened, so progress states and closed sessions are ignored
     * here.
     */
    private class SessionStatusCallback implements Session.StatusCallback
    {

        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            System.out.println("ON FACEBOOK SESSION CALLBACK " + (session.isOpened() ? 1 : 0) + "/" + (session.isClosed() ? 1 : 0) + "/" + state);
            if (session.isOpened())
            {
                // A closed state arriving with an opened session reports an empty token with error
                // code 1.
                if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
                {
                    System.out.println("SESSION CLOSED");
                    SocialConnector.instance().responseAccessToken("", 1);
                }
                else
                {
                    // The name request runs asynchronously while the token is reported at once, so
                    // the platform can get the token before the account name.
                    Request.newMeRequest(session, new Request.GraphUserCallback()
                    {
                        public void onCompleted(GraphUser user, Response response)
                        {
                            if (user != null)
                            {
                            	AndroidPlatform.responseGetAccountName(user.getName());
                            }
                        }
                    }).executeAsync();
                    SocialConnector.instance().responseAccessToken(session.getAccessToken(), 0);
                }
            }
        }
    };

    /**
     * A closed or failed login reports friend failure, an opened session starts loadMoreFriend
     * from the current cursor, and any other state is only logged.
     */
    class LoginToInviteFriendCallBack implements Session.StatusCallback
    {

        @Override
        public void call(Session session, SessionState state, Exception exception)
        {
            System.out.println("ON FACEBOOK SESSION CALLBACK " + (session.isOpened() ? 1 : 0) + "/" + (session.isClosed() ? 1 : 0) + "/" + state);
            if (state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED)
            {
                System.out.println("ON FACEBOOK SESSION CALLBACK LOGIN FAILED");
                AndroidPlatform.responseGetFacebookFriendsFail();
            }
            else
            {
                if (session.isOpened())
                {
                    System.out.println("ON FACEBOOK SESSION CALLBACK OPENED");
                    System.out.println("ON FACEBOOK SESSION CALLBACK SESSION OPEN HAS TOKEN");
                    loadMoreFriend(session);
                }
                else
                {
                    System.out.println("ON FACEBOOK SESSION CALLBACK NOT OPENED");
                }
            }
        }

    }

    /**
     * Loads one page of invitable friends and sends its "data" array to
     * responseGetFacebookFriends. It calls itself again while the page has paging.cursors.after. A
     * null graph object stops the loop with Fail instead of Complete and resets the cursor.
     */
    public void loadMoreFriend(final Session ss)
    {
        final Activity activity = Connector.instance().mainActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Each page is requested on the UI thread; its callback either ends the chain or
                // calls loadMoreFriend again for the next page.
                final Request request = new Request(ss, "/me/invitable_friends", null, HttpMethod.GET, new Request.Callback()
                {
                    @Override
                    public void onCompleted(Response response)
                    {

                        GraphObject go = response.getGraphObject();
                        if (go != null)
                        {
                            JSONObject jso = go.getInnerJSONObject();
                            try
                            {
                                // A page without a data array is skipped, but paging still goes
                                // on.
                                String ret = jso.getJSONArray("data").toString();
                                AndroidPlatform.responseGetFacebookFriends(ret);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                            }

                            try
                            {
                                // The cursor is stored before the recursive call because the next
                                // call reads `after` when it builds its parameters. A page without
                                // paging.cursors.after, such as the last page, throws here and
                                // ends the chain with Complete.
                                after = jso.getJSONObject("paging").getJSONObject("cursors").getString("after");
                                loadMoreFriend(ss);
                            }
                            catch (JSONException e)
                            {
                                e.printStackTrace();
                                AndroidPlatform.responseGetFacebookFriendsComplete();
                                after = null;
                            }

                        }
                        else
                        {
                            // A failed page ends the load; the next one starts from the first page.
                            AndroidPlatform.responseGetFacebookFriendsFail();
                            after = null;
                        }
                    }
                });

                Bundle params = new Bundle();
                // The first call after a reset sends no after parameter and gets page one; later
                // calls send the saved cursor.
                if (after != null)
                {
                    params.putString("after", after);
                }
                request.setParameters(params);
                request.executeAsync();

            }
        });
    }

    /**
     * Returns true when every needed permission is in the available list, and true for an empty
     * needed list. For example, needing public_profile and user_friends with only public_profile
     * available gives false at user_friends.
     */
    public static boolean checkPermissions(List<String> permissionsNeeded, List<String> availablePermissions)
    {
        for (String permission : permissionsNeeded)
        {
            if (!availablePermissions.contains(permission))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Makes sure an active session exists, then opens it or asks for permissions with
     * loginToInvite, so that LoginToInviteFriendCallBack drives loadMoreFriend.
     */
    public void getFriendList()
    {
        final Activity activity = Connector.instance().mainActivity;
        Bundle bSaveInstance = Connector.instance().mainBundle;
        
        Session ss = Session.getActiveSession();
        if (ss != null)
        {
            Log.d("getFriendList", "sesssion " + ss);
        }

        if (ss == null)
        {
            // A restore is tried only when a saved bundle exists; a fresh session is made if the
            // restore gives none.
            if (bSaveInstance != null)
            {
                ss = Session.restoreSession(activity, null, loginToInvite, bSaveInstance);
                if (ss == null)
                {
                    Log.d("getFriendList", "new Session");
                    ss = new Session(activity);
                }
            }
        }
        else if (ss.isClosed())
        {
            // A closed session cannot be reopened, so it is cleared and replaced with a new one.
            ss.closeAndClearTokenInformation();
            ss = new Session(activity);
        }
        
        Session.setActiveSession(ss);

        boolean hasPermissions = checkPermissions(Arrays.asList(FB_PERMISSION), ss.getPermissions());
        // An opened or closed session that has all the permissions goes through openActiveSession,
        // which reports to loginToInvite. A missing permission starts a new-permissions request
        // with LOGIN_TO_INVITE instead.
        if (ss.isOpened() || ss.isClosed())
        {
            if (hasPermissions)
            {
                Session.openActiveSession(activity, true, loginToInvite);
            }
            else
            {
                ss.removeCallback(loginToInvite);
                ss.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, Arrays.asList(FB_PERMISSION)).setCallback(loginToInvite).setRequestCode(LOGIN_TO_INVITE));
            }
        }
        else
        {
            ss.removeCallback(loginToInvite);
            // Both callbacks are removed so that statusCallback, attached when initFacebook
            // restored the session, does not also report a login token for this open.
            ss.removeCallback(statusCallback);
            ss.openForRead(new Session.OpenRequest(activity).setCallback(loginToInvite).setPermissions(FB_PERMISSION).setRequestCode(LOGIN_TO_INVITE));
        }

    }
}
