/*
 * Connects the game's native code to Android services through static methods: toasts, email,
 * links, uninstall prompts, dialogs, local notifications and device info. setActivity stores the
 * activity and opens the NotifyAdapter, and most methods dereference that activity, so it must run
 * first. setGLSurfaceView supplies the render thread. Dialog buttons and device info report back
 * to native code by queueing work on that thread. Notification entries are written through the
 * adapter, and NotifyService is then driven with action strings. onClose releases the adapter.
 */
package com.zaltatia.farmnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.widget.Toast;

import com.zaltatia.farm.notification.NotifyAdapter;
import com.zaltatia.farm.notification.NotifyItem;
import com.zaltatia.farm.notification.NotifyService;

import java.io.File;

import org.cocos2dx.lib.Cocos2dxHelper;

public class UtilityHelper {
	private static final int NOTIFY_ME_ID = 1987;
	public static final String PREF_FILE_NAME = "UtilityPrefs";
	/**
	 * Static and set only by setActivity; most methods dereference it, so calling them before
	 * setActivity throws a NullPointerException.
	 */
	private static Activity mActivity=null;
	/**
	 * Used only to queue native callbacks onto the GL render thread, so it must be set before a
	 * dialog button is pressed or setDeviceInfos runs.
	 */
	private static GLSurfaceView mGLSurfaceView = null;
	private static long zingMeSessionCallback = 0;
	private static int id=0;
	
	/**
	 * Always receives three non-null strings, because setDeviceInfos replaces each null with an
	 * empty string first.
	 */
	private static native void nativeSetDeviceInfo(String phoneNumber,String zingCode,String imei);
	public static void setActivity(Activity activity)
	{
		mActivity=activity;
		// The adapter is built and opened only once; a later call with another activity keeps the
		// adapter made from the earlier one.
		if(mDbAdapter==null)
		{
			mDbAdapter = new NotifyAdapter(activity);
			mDbAdapter.open();
		}
	}
	
	public static void setGLSurfaceView(GLSurfaceView glSurfaceView) {
		mGLSurfaceView = glSurfaceView;
	}
	/**
	 * The adapter is shared by addNotify, cancelAllNotification and onClose, and it is null before
	 * setActivity and after onClose.
	 */
	private static NotifyAdapter mDbAdapter=null;
	/**
	 * time is in seconds and is stored in "_time" as milliseconds, so 60 becomes 60000. Any
	 * exception, including a null adapter, is printed and the entry is dropped.
	 */
	public static void addNotify(final String content,
			final long time) {
		Log.i("showNotify", content+":"+time);
		try {

			// getNewAlarm returns a fresh item whose fields are then filled by key before the item
			// is saved.
			NotifyItem alarm = mDbAdapter.getNewAlarm();
			alarm.set("_content", content);
			alarm.set("_time", time*1000);

			Log.i("showNotify","ID: "+alarm.getInt("_id") + "time: "+alarm.getTimeString()+", "+alarm.getContentText());
			mDbAdapter.saveNotification(alarm);

			if (alarm != null) {
				mDbAdapter.saveNotification(alarm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The check runs once per install: the flag is written only when the package is found. If the
	 * package is absent, the flag stays false and every later call checks again.
	 */
	public static void checkAndRemoveOldApp()
	{
		SharedPreferences prefs = mActivity.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
		if(!prefs.getBoolean("_keyCheckOldVersion", false))
		{
			if(checkExistApp("com.zaltatia.farm"))
			{
				SharedPreferences.Editor spe = prefs.edit();
				spe.putBoolean("_keyCheckOldVersion", true);
				// commit writes the flag synchronously before the dialog appears, so the prompt
				// never returns, even when the user presses the negative button.
				spe.commit();
				// The dialog must be built on the UI thread, and callers may be on the GL thread.
				mActivity.runOnUiThread(new Runnable() { 
	                @Override 
	                public void run() {
	                	new AlertDialog.Builder(mActivity)
	                	.setTitle("Gỡ bỏ phiên bản cũ")
	                	.setMessage("Đang có phiên bản cũ, bạn có muốn gỡ bỏ phiên bản cũ không? ")
	                	.setPositiveButton("Gỡ phiên bản cũ",
								new DialogInterface.OnClickListener() {
	            	   @Override
	            	   public void onClick(DialogInterface dialog, int which) {
	            		   UtilityHelper.removeApp("com.zaltatia.farm");
	            	   }
	               })
	               .setNegativeButton("Bỏ qua", new DialogInterface.OnClickListener() {
	            	   @Override
	            	   public void onClick(DialogInterface dialog, int which) {
	            	   }
	               })
	               .create()
	               .show();
	                }
				});
			}
		}
	}
	
	/**
	 * Posts to the UI thread. The message/rfc822 type limits the chooser to apps that handle that
	 * MIME type.
	 */
	public static void sendMail(final String receiver,final String subject,final String body)
	{
		mActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	Intent i = new Intent(Intent.ACTION_SEND);
            	i.setType("message/rfc822");
            	i.putExtra(Intent.EXTRA_EMAIL, new String[]{receiver});
            	i.putExtra(Intent.EXTRA_SUBJECT, subject);
            	i.putExtra(Intent.EXTRA_TEXT   , body);
            	try {
            	    UtilityHelper.mActivity.startActivity(Intent.createChooser(i, "Send mail..."));        	    
            	} catch (ActivityNotFoundException ex) {
            	    Toast.makeText(UtilityHelper.mActivity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
            	}
            }
        });
	}
	
	/**
	 * Starts the uninstall (DELETE) intent on a package: URI, such as package:com.zaltatia.farm.
	 * Nothing is caught here, so a missing handler throws to the caller.
	 */
	public static void removeApp(String oldPackage){
	    Uri packageURI = Uri.parse("package:"+oldPackage);
	    Intent uninstallIntent =
	      new Intent(Intent.ACTION_DELETE, packageURI);
	    mActivity.startActivity(uninstallIntent);
	}
	/**
	 * Returns true when getApplicationInfo succeeds. NameNotFoundException means the package is
	 * not installed, so the result stays false.
	 */
	public static boolean checkExistApp(String appPackage)
	{
		PackageManager pm = mActivity.getApplicationContext().getPackageManager();
		boolean app_installed = false;
		try{
		    pm.getApplicationInfo(appPackage, 0);
		    app_installed = true;
		    }
		catch (PackageManager.NameNotFoundException e) {}
		return app_installed;

	}
	
	/**
	 * Logs at once on the caller's thread, then shows the toast on the UI thread using the
	 * application context.
	 */
	public static void showShortToast(final String msg)
	{
		Log.i("showShortToast", msg);
		mActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
	}
	
	/**
	 * Same as showShortToast, but with LENGTH_LONG.
	 */
	public static void showLongToast(final String msg)
	{
		Log.i("showLongToast", msg);
		mActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	Toast.makeText(mActivity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
            }
        });
	}
	/**
	 * startService starts NotifyService if it is not running. If it is already running, the call
	 * delivers this intent to the service's onStartCommand again.
	 */
	public static void showNotify() {
		Intent serviceIntent = new Intent(mActivity, NotifyService.class);
		serviceIntent.setAction("change_notification");
		mActivity.startService(serviceIntent);
	}

	/**
	 * Stored entries are deleted before the stop action is sent. If the adapter is null after
	 * onClose, the exception is printed and the service is never told.
	 */
	public static void cancelAllNotification() {
		try {
			Log.i("cancelAllNotification", "cancelAllNotification");
			mDbAdapter.deleteAllNotification();
			Intent serviceIntent = new Intent(mActivity, NotifyService.class);
			serviceIntent.setAction("stop_notification");
			mActivity.startService(serviceIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * mDbAdapter is dropped after closing, so the next setActivity opens a new one.
	 */
	public static void onClose() {
		try {

			// If close throws, the reset on the next line is skipped and the old adapter reference
			// stays.
			mDbAdapter.close();
			mDbAdapter = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reports a dialog result to native code. callbackAddress is passed back unchanged, targetID
	 * is always 1 here, and buttonID is 1 for the OK or positive button and 0 for the negative
	 * one.
	 */
	private native static void nativeOnFinishDialog(long callbackAddress,int targetID,int buttonID);
	/**
	 * Built on the UI thread. Nothing is reported if the dialog is dismissed without a button, for
	 * example with the back key, because no cancel listener is set.
	 */
	public static void showOkDialog(final String title,final String message,final String okText,final long callbackAddress)
	{
		Log.i("showOkDialog", title+"," + message);
		mActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	new AlertDialog.Builder(mActivity)
            	.setTitle(title)
            	.setMessage(message)
            	.setNeutralButton(okText, new DialogInterface.OnClickListener() {
				
            		@Override
                   public void onClick(DialogInterface dialog, int whichButton) {
                       // Hands the callback to the GL thread so native code runs on its render
                       // thread, not the UI thread.
                       mGLSurfaceView.queueEvent(new Runnable() { 
                           @Override 
                           public void run() {
                        	   UtilityHelper.nativeOnFinishDialog(callbackAddress, 1, 1);
                           }
                       });
                   }
              }).create().show();
            }
        });
	}
	
	/**
	 * Both buttons report through nativeOnFinishDialog with the same callbackAddress; only
	 * buttonID differs.
	 */
	public static void showYesNoDialog(final String title,final String message,final String positiveText,final String negativeText,final long callbackAddress)
	{
		Log.i("showYesNoDialog", title+"," + message);
		mActivity.runOnUiThread(new Runnable() { 
            @Override 
            public void run() {
            	Log.i("showYesNoDialog", "run");
            	new AlertDialog.Builder(mActivity)
            	.setTitle(title)
            	.setMessage(message)
            	.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
				
                   @Override
                   public void onClick(DialogInterface dialog, int whichButton) {

                       mGLSurfaceView.queueEvent(new Runnable() { 
                           @Override 
                           public void run() {
                        	   UtilityHelper.nativeOnFinishDialog(callbackAddress, 1, 1);
                           }
                       });

                   }
              }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
					@Override
	                   public void onClick(DialogInterface dialog, int whichButton) {
						 mGLSurfaceView.queueEvent(new Runnable() { 
	                           @Override 
	                           public void run() {
	                        	   // 0 marks the negative choice, against 1 for the positive
	                        	   // button.
	                        	   UtilityHelper.nativeOnFinishDialog(callbackAddress, 1, 0);
	                           }
                       });
					}
              }).create().show();
            }
        });
	}
	
	/**
	 * Every exception is ignored, including a link with no handling activity, so a failed open
	 * gives no feedback.
	 */
	public static void openLink(final String link)
	{
		Log.i("openLink", link);
		try{
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse(link)));
         
    	}
    	catch(Exception e){}
	}
	
	/**
	 * If the Facebook app package is found, appLink is opened. Any exception, whether the app is
	 * missing or appLink has no handler, falls back to link, and that fallback is not caught.
	 */
	public static void openFacebookLink(final String link, final String appLink) {
		try {
			mActivity.getPackageManager().getPackageInfo(
					"com.facebook.katana", 0);
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(appLink)));
		} catch (Exception e) {
			mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse(link)));
		}

	}
	/**
	 * The lookups run on the GL thread, and the native call happens there as well.
	 */
	public static void setDeviceInfos(final Activity activity) {
		mGLSurfaceView.queueEvent(new Runnable() { 
            @Override 
            public void run() {
            	String phoneNumber = PhoneUtility.getPhoneNumber();
            	if(phoneNumber==null)
            		phoneNumber="";
            	String zingAccount = PhoneUtility.getMailAccount();
            	if(zingAccount==null)
            		zingAccount = "";
            	String imei = PhoneUtility.getIMEI();
            	if(imei==null)
            		imei = "";
            	UtilityHelper.nativeSetDeviceInfo(phoneNumber, zingAccount, imei);
            }
        });
		
	}
	
	/**
	 * Only the direct entries of the writable path are deleted. File.delete fails on a non-empty
	 * directory, so such subfolders stay, and every failure is ignored.
	 */
	public static void cleanFileData() {
		try{
			File folderFileData = new File(Cocos2dxHelper.getCocos2dxWritablePath());
			File[] arrFile = folderFileData.listFiles();
			for(int i = 0; i< arrFile.length; i++){
				File file = arrFile[i];
				file.delete();
			}
		}catch(Exception e){
		}
	}
	
	/**
	 * Delegates directly to PhoneUtility.
	 */
	public static String getExternalDataPath()
	{
		return PhoneUtility.getExternalDataPath();
	}
}
