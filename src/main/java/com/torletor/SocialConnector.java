/*
 * Sends social login requests to the Facebook, Google and Zalo helpers chosen by a type code, and
 * passes their results back to the platform layer. currentSocialActive remembers the last provider
 * asked for, so onResume and onActivityResult reach the right helper. onActiveApp must run before
 * getAccessToken, getZaloFriend or onActivityResult, since it creates the helpers. Tokens reach
 * AndroidPlatform through responseAccessToken on the GL thread.
 */
package com.torletor;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.connector.Connector;
import com.platform.AndroidPlatform;
import com.vng.thoiloan.ThoiLoan;
import com.zing.zalo.zalosdk.oauth.LoginVia;

public class SocialConnector
{
    private static SocialConnector	_inst;
    
    FacebookInst fb;
    GoogleInst gg;
    public static ZaloInst zalo;
    
    private String username = "";

    /**
     * Stays -1 until a provider is requested, so the switch statements in onResume and
     * onActivityResult do nothing until then.
     */
    public int currentSocialActive = -1;
    
    /**
     * Type codes for getAccessToken; ZINGME has no case there and falls to the default, which does
     * nothing.
     */
    public static final int GOOGLE = 0;
    public static final int ZINGME = 1;
    public static final int FACEBOOK = 2;
    public static final int ZALO = 6;
    
    public SocialConnector()
    {	
    }

    public static SocialConnector instance()
    {
        if (_inst == null)
        {
            _inst = new SocialConnector();
        }
        return _inst;
    }

    public void onActiveApp()
    {
    	fb = new FacebookInst();
    	gg = new GoogleInst();
        zalo = new ZaloInst();
    }

    public void closeApp()
    {
    }

    public void getAccessToken(int sType)
    {
        currentSocialActive = sType;
        switch (currentSocialActive)
        {
            case GOOGLE:
            	gg.onLogin();
                break;
            case FACEBOOK:
            	fb.onLogin();
                break;
            case ZALO:
                zalo.onLogin();
                break;
            default:
                break;
        }
    }
    
    public void getZaloFriend()
    {
        currentSocialActive = ZALO;
        zalo.getZaloFriends();
    }

    public void responseAccessToken(final String accessToken, final int error)
    {
        // Queued onto the GL surface's thread so AndroidPlatform is called there. Error 0 means
        // success; the Facebook and Google helpers use 1 for failure, and Zalo passes its own
        // error code.
        Connector.instance().glSurface.queueEvent(new Runnable()
        {
            public void run()
            {
                System.out.println("AndroidPlatform.responseAccessToken");
                AndroidPlatform.responseAccessToken(accessToken, error);
            }
        });
    }

    public void onResume()
    {
        switch (currentSocialActive)
        {
            case GOOGLE:
            	gg.onResume();
                break;
            default:
                break;
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (requestCode == FacebookInst.LOGIN_TO_INVITE)
        {
            fb.onResult(requestCode, resultCode, data);
        }
        // 141: Google account picker started by GoogleInst.onLogin
        else if (requestCode == 141)
        {
            if (resultCode == Activity.RESULT_OK)
            {
                // On cancel, accountEmail keeps the first account set before the picker opened, so
                // onLogin goes on with that account.
                gg.accountEmail = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
            }
            gg.onLogin();
        }
        
        switch (currentSocialActive)
        {
            case FACEBOOK:
                fb.onResult(requestCode, resultCode, data);
                break;
            case ZALO:
                zalo.onResult(requestCode, resultCode, data);
                break;
            case GOOGLE:
                break;
            default:
                break;
        }
    }
	
	public static LoginVia zaloLoginVia() {
		// Uses APP_OR_WEB when ThoiLoan.isHighRes() is true, and APP otherwise.
		return ThoiLoan.isHighRes() ? LoginVia.APP_OR_WEB : LoginVia.APP;
	}
}
