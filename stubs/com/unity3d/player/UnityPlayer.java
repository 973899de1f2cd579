package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view; the engine itself is not part of this project.
 * It shows a plain solid placeholder where the game would render, keeps the activity that made it
 * in currentActivity, and logs every message sent to the game under the tag "Unity".
 */
public class UnityPlayer extends FrameLayout {

    public static Activity currentActivity;

    public UnityPlayer(Activity activity) {
        super(activity);
        currentActivity = activity;
        setBackgroundColor(Color.rgb(0x2E, 0x7D, 0x32));
    }

    /**
     * Only logs here, where Unity calls the method on that game object.
     */
    public static void UnitySendMessage(String object, String method, String message) {
        Log.i("Unity", "UnitySendMessage " + object + "." + method + "(" + message + ")");
    }

    public void quit() {}

    public void pause() {}

    public void resume() {}

    public void configurationChanged(Configuration newConfig) {}

    public void lowMemory() {}

    public void windowFocusChanged(boolean hasFocus) {}

    /** The player takes every event that it is given. */
    public boolean injectEvent(InputEvent event) {
        return true;
    }
}
