/*
 * Checks LoadActivity's timing against a main looper that the tests advance by hand. The WAMS
 * singleton's online flag decides which path opens the game: the start ad, or the ten-second
 * offline countdown. Each test builds the activity, idles set spans, and then asserts the progress
 * bar, the loading holder's visibility and whether an ad was shown. It also checks that the next
 * started activity is UnityPlayerActivity and that the loading screen is finishing.
 */
package com.Zalterex.Template.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.wamslib.WAMS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @After
    public void online() {
        // WAMS is one shared instance, so without this reset a test that goes offline would leave
        // later tests offline too.
        WAMS.getInstance().setOnline(true);
    }

    private static void idle(long millis) {
        // Advances the looper's clock by the given span and runs every task that falls due within
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertOpenedGame(LoadActivity activity) {
        // getNextStartedActivity consumes the recorded intent, so a later call in the same test
        // sees only a later start.
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(UnityPlayerActivity.class.getName(), game.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offlineCountdownFillsTheBarAndOpensTheGameAtTenSeconds() {
        WAMS.getInstance().setOnline(false);
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        idle(6000);
        int progress = activity.pb.getProgress();
        // The bar runs from 0 to 1000 over ten seconds, so 6000 ms in gives 6000 / 10000 × 1000 =
        // 600. The ±10 window allows for the countdown's tick size.
        assertTrue("progress at 4 s left: " + progress, progress >= 590 && progress <= 610);
        idle(3900);
        // At 9.9 s nothing has started yet; the last 100 ms brings the bar to 1000 and opens the
        // game.
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(100);
        assertEquals(1000, activity.pb.getProgress());
        assertOpenedGame(activity);
    }

    @Test
    public void startAdIsShownHalfASecondAfterLoadingAndItsCloseOpensTheGame() {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // By the end of setup the SDK's posted readiness is expected to have arrived already,
        // leaving the bar full and the holder hidden.
        assertEquals(1000, activity.pb.getProgress());
        assertEquals(View.INVISIBLE, activity.loadingHolder.getVisibility());
        idle(400);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // The ad is due at the 500 ms mark. WAMS posts show, reward and close as one task, so the
        // game is already open within this same idle.
        idle(100);
        assertTrue(activity.adDisplayed);
        assertOpenedGame(activity);
    }

    @Test
    public void everyProviderFailingOpensTheGameAtOnce() {
        ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class).create();
        // Ready when asked at start, then no provider fills the start ad.
        WAMS.getInstance().setOnline(false);
        // WAMS reads its online flag when each call is made, not when the callback runs. Flipping
        // the flag between create and start therefore changes only the calls made from start on.
        controller.start().postCreate(null).resume().visible();
        assertOpenedGame(controller.get());
    }

    @Test
    public void pauseAndResumeRestartTheCountdownAndReplayTheStoredProvider() {
        ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class).create().start().resume();
        // Pausing before the looper runs makes the provider callback land while the activity is
        // paused.
        controller.pause();
        idle(1000);
        LoadActivity activity = controller.get();
        // The provider arrived while paused: kept, and no ad shown.
        assertTrue(activity.pm != null && !activity.adDisplayed);
        assertEquals(View.VISIBLE, activity.loadingHolder.getVisibility());
        controller.resume();
        idle(100);
        // After resume the countdown starts over from zero, so 100 ms in the bar is still below
        // 100 of 1000.
        assertTrue(activity.pb.getProgress() < 100);
        idle(900);
        assertEquals(View.INVISIBLE, activity.loadingHolder.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        // As in the online start test, the stored provider's ad is shown 500 ms after the holder
        // hides.
        idle(500);
        assertTrue(activity.adDisplayed);
        assertOpenedGame(activity);
    }

    @Test
    public void resumeAfterTheCountdownRanOutOpensTheGameOneSecondLater() {
        WAMS.getInstance().setOnline(false);
        ActivityController<LoadActivity> controller = Robolectric.buildActivity(LoadActivity.class).setup();
        idle(10000);
        assertOpenedGame(controller.get());
        // The game already opened at 10 s, and pause plus resume are expected to open it once more
        // 1000 ms later. assertOpenedGame sees that second start because the first intent was
        // already consumed.
        controller.pause().resume();
        idle(900);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
        idle(100);
        assertOpenedGame(controller.get());
    }
}
