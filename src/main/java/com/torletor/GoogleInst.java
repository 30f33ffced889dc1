/*
 * Drives Google sign-in. It picks a device Google account, showing a picker when there are several
 * or the add-account flow when there are none. It reports the account's email as the account name,
 * then fetches an OAuth token for a fixed scope list on a worker thread and reports it through
 * SocialConnector. stepLogin and accessToken carry progress across activity pauses: onResume calls
 * onLogin again while stepLogin is STEP_ACCOUNT_ADD, or while it is STEP_GOOGLE_REQUIRE_PERMISSION
 * with accessToken still empty. Picker results come back through SocialConnector.onActivityResult
 * with code 141, which sets accountEmail and calls onLogin again.
 */
package com.torletor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.util.Log;

import com.connector.Connector;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPicker;
import com.platform.AndroidPlatform;

import java.io.IOException;

public class GoogleInst
{
    /**
     * Prefix of the scope string for getToken; the scope URLs follow it, each separated by a
     * space.
     */
    public static final String GOOGLE_OAUTH  = "oauth2:";
    public static final String SCOPE_EMAIL   = "https://www.googleapis.com/auth/userinfo.email";
    public static final String SCOPE_LOGIN   = "https://www.googleapis.com/auth/plus.login";
    public static final String SCOPE_PROFILE = "https://www.googleapis.com/auth/userinfo.profile";
    public static final String SCOPE_ME      = "https://www.googleapis.com/auth/plus.me";
    public static final String SCOPE_FEED    = "https://www.google.com/m8/feeds";

    /**
     * Values held in stepLogin.
     */
    public static final int    STEP_ACCOUNT_ADD = 0;
    public static final int    STEP_GOOGLE_SERVICE_INSTALL = 1;
    public static final int    STEP_GOOGLE_REQUIRE_PERMISSION = 2;
    
    private String             username = "";
    public int stepLogin = STEP_ACCOUNT_ADD;
    
    public String				accessToken = "";
    public String               accountEmail = "";
    
    public void onLogin()
    {
        // The account is chosen only when none is set. The first Google account becomes the
        // default, and with more than one account the picker is shown and this call returns, to
        // continue when the picker result arrives.
        if (this.accountEmail == "")
        {
            Activity activity = Connector.instance().mainActivity;
            Account[] listAccByType = AccountManager.get(activity).getAccountsByType("com.google");
            if(listAccByType.length > 0){
            	this.accountEmail = listAccByType[0].name;
            }
            if (listAccByType.length > 1)
            {
                String[] accountTypes = new String[1];
                accountTypes[0] = "com.google";
                Intent intent = AccountPicker.newChooseAccountIntent(null, null, accountTypes, false, null, null, null, null);
                if (intent != null)
                {
                    // result is handled by SocialConnector.onActivityResult
                    Connector.instance().mainActivity.startActivityForResult(intent, 141);
                    return;
                }
            }
        }
        
        // With no Google account on the device, the add-account flow starts; otherwise the email
        // is reported and a token is requested.
        if (this.accountEmail == ""){
            doAddAccount();
        }else {
            Log.d("onLogin", this.accountEmail);
            AndroidPlatform.responseGetAccountName(this.accountEmail);
            doRequirePermission();
	    }
    }
    


    public void onAuthenSuccess()
    {
        System.out.println("onAuthenSuccess");
        SocialConnector.instance().responseAccessToken(accessToken, 0);
    }

    public void doAddAccount()
    {
        // addAccount runs on a new thread. stepLogin is reset so that onResume, after the
        // add-account screen closes, calls onLogin again.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                AccountManager acm = AccountManager.get(Connector.instance().mainActivity.getApplicationContext());
                acm.addAccount("com.google", null, null, null, Connector.instance().mainActivity, null, null);
                
                stepLogin = STEP_ACCOUNT_ADD;
            }
        }).start();
    }

    /**
     * getToken blocks, so it runs on a worker thread. Once a token has been fetched, stepLogin is
     * STEP_GOOGLE_REQUIRE_PERMISSION and later calls skip the request.
     */
    public void doRequirePermission()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (stepLogin != STEP_GOOGLE_REQUIRE_PERMISSION)
                {
                    try
                    {   
                    	Log.e("ZZZZZZ","loooooooop get token" + accountEmail);
                    	String scopes = GOOGLE_OAUTH+" "+
                    			SCOPE_EMAIL+" "+
                    			SCOPE_LOGIN+" "+
                    			SCOPE_PROFILE+" "+
                    			SCOPE_ME+" "+
                    			SCOPE_FEED;
                        accessToken = GoogleAuthUtil.getToken(Connector.instance().mainActivity, accountEmail, scopes);
                        onAuthenSuccess();
                    }
                    catch (UserRecoverableAuthException recoverableException)
                    {
                    	// The consent screen is shown in portrait and its result comes back with
                    	// request code 6000. stepLogin is unchanged, so a later call runs the
                    	// token request again.
                    	Log.e("ZZZZZZ","loooooooop get result");
                    	Connector.instance().mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    	Connector.instance().mainActivity.startActivityForResult(recoverableException.getIntent(), 6000);
                        return;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                        System.out.println("IOException");
                        // The failure is answered, and stepLogin keeps its value so that the
                        // next login asks again.
                        SocialConnector.instance().responseAccessToken("", 1);
                        return;
                    }
                    catch (GoogleAuthException e)
                    {
                        e.printStackTrace();
                        System.out.println("GoogleAuthException");
                        SocialConnector.instance().responseAccessToken("", 1);
                        return;
                    }
                    // Reached after success only.
                    stepLogin = STEP_GOOGLE_REQUIRE_PERMISSION;
                }
            }
        }).start();

    }

    public void onResume()
    {
        System.out.println("GOOGLE RESUME");
        if (stepLogin == STEP_ACCOUNT_ADD || (stepLogin ==STEP_GOOGLE_REQUIRE_PERMISSION && accessToken == ""))
        {
            onLogin();
        }
    }

    public void onGetAccountGoogle(){
    	// Refreshes accountEmail from the device: the first Google account, or empty when there is
    	// none.
    	Activity activity = Connector.instance().mainActivity;
    	Account[] listAccByType = AccountManager.get(activity).getAccountsByType("com.google");
    	if(listAccByType.length > 0){
        	this.accountEmail = listAccByType[0].name;
        }else{
        	this.accountEmail = "";
        }
    }
}
