/*
 * Exercises UnityPlayerActivity with the Flurry shadows installed. It covers forwarding of
 * lifecycle and input to the player, the top banner dialog, ad actions, toasts, saving, sharing
 * and analytics. Messages to the game are read back from the "Unity" log that UnitySendMessage
 * writes, keeping only those sent to one receiver object. Each read clears the log, so an
 * assertion sees only what was sent since the previous told(). The WAMS online flag is global and
 * is set back to online after every test.
 */
package com.Zalterex.Template.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentCallbacks2;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.wamslib.WAMS;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowFlurryAgent.class, ShadowFlurryAgent.ShadowBuilder.class})
public class UnityPlayerActivityTest {

    // The controller is kept so that tests can drive pause, resume and configuration changes on
    // the same activity.
    private ActivityController<UnityPlayerActivity> controller;
    private UnityPlayerActivity activity;

    @Before
    public void open() {
        // Clearing happens before the activity is built, because building it starts the Flurry
        // session that the analytics test expects to be the only one.
        ShadowFlurryAgent.events.clear();
        ShadowFlurryAgent.sessions.clear();
        controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void online() {
        WAMS.getInstance().setOnline(true);
    }

    /** What the game was told since the last call, as "method(message)". */
    private static List<String> told() {
        // Idling first runs posted SDK callbacks, so the messages they send count in this call.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> told = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
            if (item.msg.startsWith("UnitySendMessage WebelinxCMS."))
                told.add(item.msg.substring("UnitySendMessage WebelinxCMS.".length()));
        // Clearing the log is what makes told() also serve as a drain: calling it before a step
        // discards the earlier messages.
        ShadowLog.clear();
        return told;
    }

    @Test
    public void opensThePlayerAndTheTopBannerDialogAndForwardsToThePlayer() {
        // The UnityPlayer constructor stores its activity in currentActivity, so this shows the
        // activity built the player.
        assertSame(activity, UnityPlayer.currentActivity);
        assertSame(activity.mUnityPlayer, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
        assertTrue(activity.dialog.isShowing());
        assertEquals(Gravity.TOP, activity.dialog.getWindow().getAttributes().gravity);
        assertEquals(Arrays.asList("TurnOnUserInteraction()", "onCMSReady(true)"), told());

        UnityPlayer player = mock(UnityPlayer.class);
        // Swapping in a mock after setup lets the later lifecycle calls be verified on it.
        activity.mUnityPlayer = player;
        controller.pause().resume();
        activity.onWindowFocusChanged(false);
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        activity.onLowMemory();
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        activity.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_CRITICAL);
        verify(player).pause();
        verify(player).resume();
        verify(player).windowFocusChanged(false);
        verify(player).configurationChanged(any(Configuration.class));
        // Of onLowMemory and the two trim calls, exactly two are expected to reach lowMemory, so
        // one of those three leaves the player alone.
        verify(player, times(2)).lowMemory();

        KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A), up = KeyEvent.changeAction(down, KeyEvent.ACTION_UP);
        // This constructor builds an ACTION_MULTIPLE event carrying a string of characters, the
        // third key action kind checked here.
        KeyEvent multiple = new KeyEvent(0, "text", 0, 0);
        MotionEvent touch = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
        for (KeyEvent key : new KeyEvent[] {down, up, multiple}) {
            activity.dispatchKeyEvent(key);
            // A verify without a count means exactly once, so every key action is passed on a
            // single time.
            verify(player).injectEvent(key);
        }
        activity.onTouchEvent(touch);
        activity.onGenericMotionEvent(touch);
        // The same event is sent once through the touch handler and once through the generic
        // motion handler, hence two injections.
        verify(player, times(2)).injectEvent(touch);
    }

    @Test
    public void readyBannerReplacesTheOneBeforeUnlessHidden() {
        TextView first = (TextView) activity.layout.getChildAt(0);
        assertEquals("Ad", first.getText().toString());
        activity.onWAMSBannerReady("banner");
        assertEquals(1, activity.layout.getChildCount());
        TextView second = (TextView) activity.layout.getChildAt(0);
        // A ready banner replaces the previous view rather than being added beside it, so the
        // count stays at one.
        assertNotSame(first, second);

        activity.hideBanner();
        // told() is called here only to run the main looper, so the dialog change has happened
        // before it is checked.
        told();
        assertFalse(activity.dialog.isShowing());
        activity.onWAMSBannerReady("banner");
        // While hidden, a ready banner leaves the old view in place and the dialog closed.
        assertSame(second, activity.layout.getChildAt(0));
        assertFalse(activity.dialog.isShowing());
        activity.showBanner("banner");
        told();
        assertTrue(activity.dialog.isShowing());
    }

    @Test
    public void actionsShowTheirAdOrTellTheGameToGoOn() {
        told();
        activity.isActionLoaded("Start");
        activity.startAction("Start");
        // RewardFinished(10) follows the SDK's reward callback, which WAMS fires for every ad it
        // shows, between show and close.
        assertEquals(Arrays.asList("isActionLoadedResult(Ready#Start)", "TurnOffUserInteraction()", "AdDidWait()",
                "RewardFinished(10)", "TurnOnUserInteraction()"), told());
        activity.startAction("Exit");
        // Exit ends without turning user interaction back on, and the activity finishes.
        assertEquals(Arrays.asList("TurnOffUserInteraction()", "AdDidWait()", "RewardFinished(10)"), told());
        assertTrue(activity.isFinishing());
        // The exit ad finished the SDK.
        activity.isActionLoaded("Exit");
        // finish() clears the SDK's screen, and isInterstitialReadyForAction needs one, so the
        // answer turns to NotReady.
        assertEquals(Arrays.asList("isActionLoadedResult(NotReady#Exit)"), told());
    }

    @Test
    public void offlineActionsGoOnWithoutAnAdAndExitClosesAtOnce() {
        WAMS.getInstance().setOnline(false);
        told();
        activity.startAction("Start");
        // Offline nothing is ready, so Start only tells the game AdDidWait, and Exit finishes
        // without any message.
        assertEquals(Arrays.asList("AdDidWait()"), told());
        assertFalse(activity.isFinishing());
        activity.startAction("Exit");
        assertTrue(activity.isFinishing());
        assertEquals(Arrays.asList(), told());
    }

    @Test
    public void nativeIdAlertAndSaveToSd() {
        told();
        activity.getNativeId();
        assertEquals(Arrays.asList("NativeAdsResults(native_placement)"), told());

        activity.ShowAlert("Hello");
        told();
        assertEquals("Hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        // Robolectric's media provider refuses a _data column, which a device's takes from an app
        // that can reach the file.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mock(ContentProvider.class));
        activity.SaveToSD("/sdcard/shot.png", "Saved!");
        told();
        // Only the first recorded insert is read; it must carry the path in DATA and a PNG MIME
        // type.
        ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("/sdcard/shot.png", row.getAsString(MediaStore.Images.Media.DATA));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void shareToAllReportsEachResultToTheGame() {
        told();
        activity.ShareToAll("/sdcard/shot.png", "Look");
        // Peeking leaves the started request in place, so both reads see the same chooser.
        Intent chooser = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(UnityPlayerActivity.SHARE_REQUEST, shadowOf(activity).peekNextStartedActivityForResult().requestCode);
        // The chooser wraps the send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        // RESULT_FIRST_USER stands for a code that is neither OK nor cancelled, and it maps to
        // SHARE_ERROR.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_FIRST_USER, null);
        assertEquals(Arrays.asList("SaveToAllShared(SHARE_OK)", "SaveToAllShared(SHARE_CANCEL)", "SaveToAllShared(SHARE_ERROR)"), told());
    }

    @Test
    public void sharesToTwitterAndInstagramOnlyWhenInstalled() {
        activity.ShareToTwitter("/sdcard/shot.png", "Tweet");
        told();
        // Before either package exists, each share ends in a toast naming the missing app and
        // starts nothing.
        assertEquals("Twitter not installed.", ShadowToast.getTextOfLatestToast());
        activity.ShareToInstagram("/sdcard/shot.png", "Post");
        told();
        assertEquals("Instagram not installed.", ShadowToast.getTextOfLatestToast());

        for (String app : new String[] {"com.twitter.android", "com.instagram.android"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            // A bare PackageInfo with only a package name is enough for the shadow package manager
            // to report the app as installed.
            shadowOf(activity.getPackageManager()).installPackage(info);
        }
        activity.ShareToTwitter("/sdcard/shot.png", "Tweet");
        assertSharedTo("com.twitter.android", "Tweet");
        activity.ShareToInstagram("/sdcard/shot.png", "Post");
        assertSharedTo("com.instagram.android", "Post");
        // Each share call logs its event whether or not the app is installed, so four calls give
        // four events.
        assertEquals(Arrays.asList("TWITTER", "INSTAGRAM", "TWITTER", "INSTAGRAM"), ShadowFlurryAgent.events);
    }

    private static void assertSharedTo(String app, String message) {
        // The share intent is read from the application's record of started activities, not the
        // activity's.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(app, sent.getPackage());
        assertEquals(message, sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/shot.png")), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void flurrySessionAndEventsWithTheirParameters() {
        // The session was started when setup built the activity, and the clearing in open() makes
        // it the only entry.
        assertEquals(Arrays.asList("FLURRY_API_KEY"), ShadowFlurryAgent.sessions);
        activity.flurryAnalytics("lvl|stage|3");
        activity.flurryAnalytics("start");
        // A pipe-separated string becomes an event name followed by a key and a value, while a
        // string without pipes logs as a bare event.
        assertEquals(Arrays.asList("lvl {stage=3}", "start"), ShadowFlurryAgent.events);
    }
}
