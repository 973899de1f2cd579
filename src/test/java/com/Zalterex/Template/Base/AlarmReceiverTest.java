/*
 * Drives the alarm path end to end under Robolectric. The activity schedules an alarm through
 * sendNotification, the shadow alarm manager fires it, and idling the main looper lets the
 * broadcast reach AlarmReceiver. Results are read from the shadow notification manager under the
 * id that was passed in. The tests check the delay, text, title, channel and tap target, and that
 * a cancel suppresses exactly one delivery.
 */
package com.Zalterex.Template.Base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    /**
     * JUnit creates a new instance for every test, so each test builds its own activity and takes
     * its managers from it.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
    private final NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    private void fire() {
        // Only the earliest scheduled alarm is fired, and idling then runs whatever the firing
        // queued, so the receiver has finished before the caller asserts.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduledNotificationIsPostedWhenItsAlarmFires() {
        long now = System.currentTimeMillis();
        activity.sendNotification("Come back!", 60, 7);
        assertEquals(1, alarms.getScheduledAlarms().size());
        long delay = alarms.peekNextScheduledAlarm().getTriggerAtMs() - now;
        // The 60 passed in counts as seconds, so the trigger should sit 60000 ms past now. The
        // extra 1000 ms of range absorbs the time between reading now and scheduling.
        assertTrue("delay " + delay, delay >= 60000 && delay < 61000);
        fire();
        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Come back!", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(activity.getString(R.string.app_name), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(AlarmReceiver.CHANNEL_ID, posted.getChannelId());
        assertEquals(LoadActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void cancelledNotificationIsSkippedOnceAndCanBeScheduledAgain() {
        activity.sendNotification("Come back!", 60, 7);
        // The alarm is expected to stay scheduled after cancelNotification, because fire() needs
        // one to fire. The receiver then finds the mark for 7 and skips.
        activity.cancelNotification(7);
        fire();
        assertNull(shadowOf(notifications).getNotification(7));
        // The skipped delivery cleared the mark, so the same id 7 posts this time.
        activity.sendNotification("Again!", 60, 7);
        fire();
        assertEquals("Again!", shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TEXT));
    }
}
