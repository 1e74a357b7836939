/*
 * Schedules local notifications with both PushNotificationUtil classes and checks what
 * AlarmManager holds and what is posted once the alarms fire. register takes a message, a time in
 * epoch seconds and an id. firedNotification fires alarms due within 61 s and checks the title,
 * the text and the activity that a tap opens. Each test launches the game first and reads the
 * alarm and notification services through it.
 */
package jp.co.misarel.plugins.local_notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;

import java.time.Duration;
import java.util.List;

import jp.co.misarel.AndroidHost;
import jp.co.misarel.mirror.OverrideNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Both versions: this package's and jp.co.misarel.plugins.push_notification's older one. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationUtilTest {
    private OverrideNativeActivity game;
    /**
     * Epoch seconds one minute ahead. JUnit makes a new instance for each test, so this is
     * computed again for every test.
     */
    private final int inAMinute = (int) (System.currentTimeMillis() / 1000) + 60;

    @Before
    public void launchGame() {
        game = AndroidHost.launch("mirror://home").get();
    }

    @Test
    public void alarmPostsNotificationOnItsChannelThatOpensTheGame() {
        PushNotificationUtil.register("Stamina is full", inAMinute, 7);
        // Only this package's class exposes CHANNEL_ID; the older one is checked for title, text
        // and tap target only.
        assertEquals(PushNotificationUtil.CHANNEL_ID, firedNotification(7, "Stamina is full").getChannelId());
    }

    @Test
    public void olderVersionsAlarmPostsNotificationThatOpensTheGame() {
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("Daily bonus", inAMinute, 8);
        firedNotification(8, "Daily bonus");
    }

    @Test
    public void alarmsAreOnePerIdAtEpochMillisUntilCancelled() {
        // Registering id 1 again replaces its alarm, and cancelling id 2 removes that alarm. Each
        // class therefore leaves one alarm, carrying "Second", giving two in all.
        PushNotificationUtil.register("First", 1800000000, 1);
        PushNotificationUtil.register("Second", 1800000060, 1);
        PushNotificationUtil.register("Other", 1800000000, 2);
        PushNotificationUtil.cancel(2);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("First", 1800000000, 3);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("Second", 1800000120, 3);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("Other", 1800000000, 4);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.cancel(4);

        List<ScheduledAlarm> alarms = shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms();
        assertEquals(2, alarms.size());
        for (ScheduledAlarm alarm : alarms) {
            // RTC_WAKEUP means the trigger times are wall-clock milliseconds.
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
            assertEquals("Second", shadowOf(alarm.operation).getSavedIntent().getStringExtra("message"));
        }
        // Seconds are multiplied by 1000: 1800000060 becomes 1800000060000. Insertion order and
        // trigger order agree here (060 before 120), so either ordering of the list passes.
        assertEquals(1800000060000L, alarms.get(0).getTriggerAtMs());
        assertEquals(1800000120000L, alarms.get(1).getTriggerAtMs());
    }

    private Notification firedNotification(int id, String message) {
        // The alarm's receiver posts the notification under the same id the alarm was registered
        // with, which getNotification(id) relies on.
        AndroidHost.fireAlarmsDueWithin(Duration.ofSeconds(61));
        // If nothing was posted under that id, posted is null and the next line throws, which
        // fails the test.
        Notification posted = shadowOf(game.getSystemService(NotificationManager.class)).getNotification(id);
        assertEquals("Mirror", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(message, posted.extras.getString(Notification.EXTRA_TEXT));
        // The content intent's saved Intent names OverrideNativeActivity, so tapping the
        // notification brings back the game.
        assertEquals(OverrideNativeActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        return posted;
    }
}
