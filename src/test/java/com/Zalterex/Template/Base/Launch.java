package com.Zalterex.Template.Base;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: does the host's part. It starts the launcher activity that the manifest names, lets
 * the loading screen run until it opens the game screen, starts that, and saves a screenshot of
 * each under target/, and prints what the game was told. Run with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Not made visible yet, so the first shot shows the screen before the looper runs anything
        // posted.
        ActivityController<? extends Activity> loading = controller(launcher).create().start().postCreate(null).resume();
        // Drawn before the looper runs, as the screen stands before the ad SDK answers.
        Bitmap shot = draw(loading.get().findViewById(android.R.id.content), null);
        save(shot, "target/screen-loading.png");
        loading.visible();
        // Eleven seconds outlasts the ten-second countdown, so the game screen opens whether or
        // not an ad is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        Intent game = shadowOf(loading.get()).getNextStartedActivity();
        assertNotNull("the loading screen opened no game screen", game);
        Activity player = controller(game).setup().get();
        // Runs the SDK's posted callbacks, which bring up the banner dialog.
        shadowOf(Looper.getMainLooper()).idle();
        shot = draw(player.getWindow().getDecorView(), null);
        // The banner dialog is a window of its own, at the top of the screen.
        draw(ShadowDialog.getLatestDialog().getWindow().getDecorView(), shot);
        save(shot, "target/screen-game.png");
        for (ShadowLog.LogItem told : ShadowLog.getLogsForTag("Unity"))
            System.out.println(told.msg);
    }

    private static ActivityController<? extends Activity> controller(Intent intent) throws Exception {
        // Both intents name their activity. An intent without a component fails here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent);
    }

    private static Bitmap draw(View view, Bitmap over) {
        DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        // Alone, the view fills the screen. Over a shot, it takes only its own height and is
        // painted from the top.
        view.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                over == null ? MeasureSpec.makeMeasureSpec(metrics.heightPixels, MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        // The shot is always the full screen size.
        Bitmap bitmap = over != null ? over : Bitmap.createBitmap(width, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String file) throws Exception {
        // The path is relative to the working directory, which under Maven is the project folder
        // that holds target/.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
