package com.wamslib;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.wamslib.interfaces.WAMSBannerListener;
import com.wamslib.interfaces.WAMSInterstitialListener;
import com.wamslib.interfaces.WAMSReadyListener;
import com.wamslib.manager.ProviderManager;

/**
 * Stand-in for the WAMS ad SDK: no network and no real ads. Online, as the app runs, it is ready
 * at once and fills every request with a placeholder ad that runs to its end. Offline, set only by
 * a test's own call to setOnline(false), nothing is ready, shown or reported. Every callback is
 * posted to the main looper, never made inside the call that asked.
 */
public class WAMS {

    private static final WAMS instance = new WAMS();
    private static final String BANNER_ID = "banner";

    private boolean online = true;
    // The screen that the SDK serves, set by init or setContext and dropped by finish().
    private Activity screen;

    public static WAMS getInstance() {
        return instance;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public void init(Activity activity, final WAMSReadyListener readyListener, WAMSInterstitialListener interstitialListener) {
        final boolean ready = online;
        screen = activity;
        post(new Runnable() {
            public void run() {
                readyListener.onWAMSReady(ready);
                readyListener.onAppStartReady(ready);
            }
        });
    }

    public void setShowLog(boolean show) {}

    public void loadInterstitialAtStart(Activity activity, final WAMSInterstitialListener listener) {
        final boolean loaded = online;
        post(new Runnable() {
            public void run() {
                if (loaded)
                    listener.onAppStartLoaded(1, new ProviderManager());
                else
                    listener.onAppStartAllFailed();
            }
        });
    }

    /** The start ad is placed under the id that the app's string "Start" holds. */
    public void showInterstitialAtStart(Activity activity, WAMSInterstitialListener listener, ProviderManager providerManager) {
        int start = activity.getResources().getIdentifier("Start", "string", activity.getPackageName());
        showInterstitial(activity, activity.getString(start), listener);
    }

    public boolean showInterstitial(Activity activity, final String id, final WAMSInterstitialListener listener) {
        if (!isInterstitialReadyForAction(activity, id))
            return false;
        post(new Runnable() {
            public void run() {
                listener.onInterstitialShow(id);
                listener.onRewardForVideo(id);
                listener.onInterstitialClose(id);
            }
        });
        return true;
    }

    public boolean isInterstitialReadyForAction(Activity activity, String id) {
        return online && screen != null;
    }

    public void setContext(final Activity activity) {
        screen = activity;
        if (online && activity instanceof WAMSReadyListener)
            post(new Runnable() {
                public void run() {
                    ((WAMSReadyListener) activity).onWAMSReady(true);
                }
            });
    }

    public void loadBanners(final Activity activity) {
        if (online && activity instanceof WAMSBannerListener)
            post(new Runnable() {
                public void run() {
                    ((WAMSBannerListener) activity).onWAMSBannerReady(BANNER_ID);
                }
            });
    }

    /** A placeholder banner: the word "Ad" on a plain strip. */
    public View addBanner(Activity activity, String placeId) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.BLACK);
        banner.setBackgroundColor(Color.rgb(0xFF, 0xD5, 0x4F));
        banner.setPadding(120, 16, 120, 16);
        return banner;
    }

    public void finish() {
        screen = null;
    }

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroy(Activity activity) {}

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
