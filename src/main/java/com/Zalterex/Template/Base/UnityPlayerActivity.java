/*
 * Hosts the Unity player and links Unity scripts to ads, analytics, sharing, saving and alarms.
 * Unity calls the public methods by name, and this class answers through UnitySendMessage to the
 * WebelinxCMS object. Banners sit in a full-width dialog pinned to the top of the screen over the
 * Unity view, and showBanner and hideBanner switch it on and off. Interstitial callbacks turn
 * Unity input off while an ad shows and back on when it closes, and closing the Exit placement
 * ends the app. Lifecycle, input and memory events are passed on to the Unity player and to WAMS.
 */
package com.Zalterex.Template.Base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.unity3d.player.UnityPlayer;
import com.wamslib.WAMS;
import com.wamslib.interfaces.WAMSBannerListener;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSReadyListener;
import com.wamslib.manager.ProviderManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UnityPlayerActivity extends Activity implements WAMSReadyListener,WAMSInterstitialListener,WAMSBannerListener
{

	View bannerView;
	/**
	 * Application context, kept in a static field so it is not tied to one activity instance.
	 */
	static Context cont;
	String flurryId;
	LinearLayout layout ;
	/**
	 * Resource id from the last startAction or isActionLoaded call; the two calls share this
	 * field.
	 */
	int resID;
	String pom = "";
	public String pomPath;
	public String pomMessage;
	String saveporuka ;
	String exitID;
	Dialog dialog;
	/**
	 * Request code that lets onActivityResult pick out the share chooser's result.
	 */
	public static int SHARE_REQUEST = 2901;
	String imePozvanogBanera;
	/**
	 * Set by hideBanner, so a banner that loads later does not show the dialog again.
	 */
	boolean hidden = false;
	protected UnityPlayer mUnityPlayer;
	String tmp;

	WindowManager.LayoutParams wlp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Window features must be requested before any content is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		getWindow().setFormat(PixelFormat.RGBX_8888);
		mUnityPlayer = new UnityPlayer(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		layout = (LinearLayout)inflater.inflate(R.layout.layout_test,mUnityPlayer, false);
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// The dialog is the banner's own window. It is non-touch-modal and non-focusable, so
		// touches outside it and key input still reach the Unity view behind it.
		dialog = new Dialog(UnityPlayerActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		Window window = dialog.getWindow();
		if (window != null) {
			wlp = window.getAttributes();
		}
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		// Pins the dialog to the top edge, full width and only as tall as the banner.
		if (wlp != null) {
			wlp.gravity = Gravity.TOP;
			wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
			wlp.height= WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(wlp);
		}
		window.requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		// The inflated layout is only a holder; onWAMSBannerReady puts the banner into it.
		dialog.setContentView(layout, layoutParams);
		dialog.show();
		setContentView(mUnityPlayer);
		mUnityPlayer.requestFocus();
		mUnityPlayer.windowFocusChanged(true);
		cont = getApplicationContext();
		flurryId = getString(R.string.flurry_id);
		exitID = getString(R.string.Exit);
		WAMS.getInstance().setContext(this);
		WAMS.getInstance().loadBanners(this);
		WAMS.getInstance().setShowLog(true);
		// Flurry starts only when the FlurryYESorNO resource is "yes", in any letter case.
		if(getString(R.string.FlurryYESorNO).equalsIgnoreCase("yes")){
			new FlurryAgent.Builder().withLogEnabled(true).build(UnityPlayerActivity.this, flurryId);
		}
	}

	@Override
	public void onInterstitialShow(String id) {
		UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOffUserInteraction", "");
		UnityPlayer.UnitySendMessage("WebelinxCMS", "AdDidWait", "");
	}

	@Override
	public void onInterstitialClose(String id) {
		// The Exit placement ends WAMS and this activity. Any other placement gives back the Unity
		// input taken away in onInterstitialShow.
		if(id.equalsIgnoreCase(exitID)){
			WAMS.getInstance().finish();
			finish();
		}
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOnUserInteraction", "");
	}

	@Override
	public void onRewardForVideo(String id) {
		// The reward amount comes from a string resource and is passed to Unity as is.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "RewardFinished", getString(R.string.reward_amount));
	}

	@Override
	public void onAppStartLoaded(int type, final ProviderManager providerManager) {

	}

	@Override
	public void onAppStartAllFailed() {	}

	@Override
	public void onWAMSBannerReady(String placeId) {
		// The dialog is hidden while its content is swapped, then shown again with only the new
		// banner in the holder.
		if(!hidden){
			dialog.cancel();
			bannerView = WAMS.getInstance().addBanner(UnityPlayer.currentActivity, placeId);
			layout.removeAllViews();
			layout.addView(bannerView);
			dialog.show();
		}
	}

	@Override
	public void onWAMSReady(boolean success) {
		if(success)
			UnityPlayer.UnitySendMessage("WebelinxCMS","onCMSReady","true");
	}

	@Override
	public void onAppStartReady(boolean success) {}
	public void getNativeId()
	{
		UnityPlayer.UnitySendMessage("WebelinxCMS", "NativeAdsResults",getString(R.string.Native));
	}
	/**
	 * Dialog calls have to run on the UI thread, so both banner toggles post to it.
	 */
	public void showBanner(String placeId)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				dialog.show();
				hidden = false;
			}
		});
	}
	public void hideBanner()
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				dialog.cancel();
				hidden = true;
			}
		});
	}
	void startAction(final String action) {
		 // The action name is looked up as a string resource, and that resource's text is the ad
		 // placement.
		 resID = getResources().getIdentifier(action, "string", getPackageName());
		// The Runnable reads this call's own placement, even when a second call comes before it runs.
		final String tmp = getString(resID);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable(){
			public void run() {
				// When no interstitial can be shown, the Exit placement still closes the app, and
				// any other placement tells Unity at once that the wait is over.
				if(!WAMS.getInstance().showInterstitial(UnityPlayerActivity.this,tmp, UnityPlayerActivity.this))
				{
					if(tmp.equalsIgnoreCase(exitID)){
						WAMS.getInstance().finish();
						finish();
					}
					else
						UnityPlayer.UnitySendMessage("WebelinxCMS", "AdDidWait", "");
				}
			}
		});
	}
	/**
	 * Answers synchronously with "Ready#" or "NotReady#" followed by the action name, so Unity can
	 * match the answer to its question.
	 */
	public void isActionLoaded(final String action){
		 resID = getResources().getIdentifier(action, "string", getPackageName());
		tmp = getString(resID);
		if(WAMS.getInstance().isInterstitialReadyForAction(this,tmp))
			UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "Ready#"+action);
		else
			UnityPlayer.UnitySendMessage("WebelinxCMS", "isActionLoadedResult", "NotReady#"+action);
	}
	public void ShowAlert(final String alertText){
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), alertText, Toast.LENGTH_LONG).show();
			}
		});
	}
	@Override
	protected void onStart() {
		super.onStart();
		WAMS.getInstance().onStart();
	}

	@Override 
	protected void onDestroy()
	{
		// Dismissing the banner dialog first keeps its window from outliving the activity.
		dialog.dismiss();
		mUnityPlayer.quit();
		super.onDestroy();
		WAMS.getInstance().onDestroy(this);
	}

	// Pause Unity
	@Override 
	protected void onPause()
	{
		super.onPause();
		mUnityPlayer.pause();
		// When the activity is finishing, the player is shut down here instead of waiting for
		// onDestroy.
		if(isFinishing())
		{
			mUnityPlayer.quit();
		}
		WAMS.getInstance().onPause();
	}

	// Resume Unity
	@Override 
	protected void onResume()
	{
		super.onResume();
		mUnityPlayer.resume();
		// Unity input comes back on after any return to this activity, such as from an ad or the
		// share sheet.
		UnityPlayer.UnitySendMessage("WebelinxCMS", "TurnOnUserInteraction", "");
		WAMS.getInstance().onResume();
	}

	@Override 
	public void onStop()
	{
		super.onStop();
		WAMS.getInstance().onStop();
	}

	public void ShareToAll(String path,String msg)
	{
		Log.v("Share", "Path: " + path);
		Log.v("Share", "Message: " + msg);
		Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		shareIntent.putExtra(Intent.EXTRA_TEXT, msg);
		shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The chooser is started for a result, so onActivityResult can report OK, cancel or error
		// to Unity.
		startActivityForResult(Intent.createChooser(shareIntent, "Share Image"),SHARE_REQUEST);
	}
	
	void flurryAnalytics(String pom)
	{
		// The text is split on "|". The first part is the event name and the rest are key/value
		// pairs: "Level|name|forest|score|10" logs Level with name=forest and score=10. With two
		// or fewer parts, only the event name is logged.
		String[] helpString = pom.split("\\|");
		Map<String, String> articleParams = new HashMap<String, String>();
		if(helpString.length>2)
		{
			int i= 1;
			while(i<helpString.length)
			{
				articleParams.put(helpString[i], helpString[++i]);
				++i;
			}
			FlurryAgent.logEvent(helpString[0], articleParams);
			Log.v("UNITY", "Flury story)");
		}
		else
		{
			Log.v("UNITY", "Flury story)");
			FlurryAgent.logEvent(helpString[0]);
		}
	}
	public void sendNotification(String message,int delay,int id)
	{
		Uri uri=Uri.parse("www.google.com");
		Intent intent = new Intent("stopBugging", uri, getApplicationContext(), AlarmReceiver.class);
	    intent.putExtra("alarm_message", message);
	    intent.putExtra("idNotification", id);
	    intent.putExtra("cancel", "NO");
	    // The delay is in seconds; a delay of 60 sets the alarm 60000 ms from now. RTC_WAKEUP
	    // wakes the device when it fires.
	    Log.v("Unity saljem", ((delay * 1000) + " with id: "  + id));
	    // The request code is the notification id. This keeps one pending alarm per id:
	    // FLAG_UPDATE_CURRENT gives it the new message, and FLAG_ONE_SHOT makes it fire only once.
	    PendingIntent sender = PendingIntent.getBroadcast(this, id, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
	    am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+((delay * 1000)), sender);
	}
	public void cancelNotification(int notifikacijaId)
	{
		// Stores true under the id written as text, so id 7 gives the key "7" in the
		// notifikacijaCancel preferences.
		SharedPreferences settings = getSharedPreferences("notifikacijaCancel",MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(Integer.toString(notifikacijaId), true);
		editor.commit();
	}
	/**
	 * The path and message are read on the UI thread, each call's own.
	 */
	public void SaveToSD(String path,String s)
	{
		runOnUiThread(new Runnable(){
			public void run() {
				try
				{ 
					Log.v("Unity", path);
					Log.v("Unity", Environment.getExternalStorageDirectory().toString());
					ContentValues values = new ContentValues();
				    // Inserts a media store row that points at the file already at path as a PNG;
				    // no image bytes are written here.
				    values.put(MediaStore.Images.Media.DATA,path);
				    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
				    Log.v("Unity", MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString());
					getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
				} catch(Exception e) 
				{
					Log.v("Unity", "GRESKA"); 
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Save failed.", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		// Only the share chooser's request code is handled, and its result code becomes SHARE_OK,
		// SHARE_CANCEL or SHARE_ERROR for Unity.
		if(requestCode==SHARE_REQUEST){
			switch (resultCode)
			{
				case RESULT_OK:
					Log.v("Share", "OK");
					UnityPlayer.UnitySendMessage("WebelinxCMS", "SaveToAllShared", "SHARE_OK");
					break;
				case RESULT_CANCELED:
					Log.v("Share", "CANCEL");
					UnityPlayer.UnitySendMessage("WebelinxCMS", "SaveToAllShared", "SHARE_CANCEL");
					break;
				default:
					Log.v("Share", "ERROR");
					UnityPlayer.UnitySendMessage("WebelinxCMS", "SaveToAllShared", "SHARE_ERROR");
					break;
			}
		}
	}
	public void ShareToTwitter(String path,String message)
	{
		Log.v("Unity", "PathTwitter: " + path);
		Log.v("Unity", "ShareToTwitter: " + message);
		FlurryAgent.logEvent("TWITTER");
		// Without the Twitter app installed, the user sees a toast and no share starts.
		if(twitterInstalledOrNot(getApplicationContext()))
		{
			pomPath=path;
			pomMessage=message;
			shareTwitter(Uri.fromFile(new File(pomPath)),getApplicationContext(),pomMessage);
		}
		else
		{
			runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(getApplicationContext(),"Twitter not installed.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void shareTwitter(Uri uri,Context c,String s)
	{
		Intent shareIntentT = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentT.setType("image/*");
		shareIntentT.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntentT.putExtra(Intent.EXTRA_TEXT, s);
		// Setting the package sends the share straight to the Twitter app, with no chooser.
		shareIntentT.setPackage("com.twitter.android");
		shareIntentT.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(shareIntentT);
	}

	public static boolean twitterInstalledOrNot(Context c)
	{
		boolean t_installed = false;
		try
		{
			// getApplicationInfo throws NameNotFoundException when the package is absent, so the
			// flag stays false.
			c.getPackageManager().getApplicationInfo("com.twitter.android", 0);
			t_installed = true;
		} catch (NameNotFoundException e){}

		return t_installed;
	}


	public void ShareToInstagram(String path,String message)
	{
		Log.v("Unity", "PathInstagram: " + path);
		Log.v("Unity", "ShareToInstagram: " + message);
		FlurryAgent.logEvent("INSTAGRAM");
		if(instagramInstalledOrNot(getApplicationContext()))
		{
			pomPath=path;
			pomMessage=message;
			// The file path goes out as a file URI, as in ShareToAll.
			shareInstagram(Uri.fromFile(new File(pomPath)),getApplicationContext(),pomMessage);
		}
		else
		{
			runOnUiThread(new Runnable(){
				public void run() {
					Toast.makeText(getApplicationContext(),"Instagram not installed.", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	public static void shareInstagram(Uri uri,Context c,String s)
	{
		Intent shareIntentI = new Intent(android.content.Intent.ACTION_SEND);
		shareIntentI.setType("image/*");
		shareIntentI.putExtra(Intent.EXTRA_STREAM, uri);
		shareIntentI.putExtra(Intent.EXTRA_TEXT, s);
		// Setting the package sends the share straight to the Instagram app.
		shareIntentI.setPackage("com.instagram.android");
		shareIntentI.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(shareIntentI);
	}

	public static boolean instagramInstalledOrNot(Context c)
	{
		boolean i_installed = false;
		try
		{
			// The same install check as for Twitter, done with the Instagram package name.
			c.getPackageManager().getApplicationInfo("com.instagram.android", 0);
			i_installed = true;
		} catch (NameNotFoundException e){}

		return i_installed;
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		// The newest intent replaces the old one, so a later getIntent returns it.
		setIntent(intent);
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
	}

	// Low Memory Unity
	@Override 
	public void onLowMemory()
	{
		super.onLowMemory();
		mUnityPlayer.lowMemory();
	}

	// Trim Memory Unity
    @Override 
    public void onTrimMemory(int level) 
    {
        super.onTrimMemory(level);
        // Only the critical running level is passed on to Unity; all other trim levels are
        // ignored.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) 
        {
            mUnityPlayer.lowMemory();
        }
    }

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		// ACTION_MULTIPLE key events go straight to Unity; all other key events go through normal
		// dispatch, which ends in onKeyDown or onKeyUp.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	/*API12*/ public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}
}
