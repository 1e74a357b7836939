/*
 * Runs the plugins once in the order a session would: launch by link, prepare and make a purchase,
 * register for push, schedule and cancel local notifications with both PushNotificationUtil
 * classes, then run both cheat checks. Results are printed to standard output, not asserted. The
 * printed field carries across printUnityMessages calls, so each call prints only the messages
 * logged since the previous one. The counts passed in (1, 2, 3) are therefore running totals of
 * the log, not per-step counts.
 */
package jp.co.misarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import java.time.Duration;
import java.util.List;

import jp.co.misarel.mirror.OverrideNativeActivity;
import jp.co.misarel.plugins.purchase.PurchasePlugin;
import jp.co.misarel.plugins.push_notification.PushNotificationPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The start: Android launches the game with a link, then the game's scripts call each plugin.
 * It prints what UnitySendMessage receives and what notifications are posted.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    /**
     * The number of logged Unity messages printed so far. The log is not cleared during the test.
     */
    private int printed;

    @Test
    public void run() throws Exception {
        OverrideNativeActivity game = AndroidHost.launch("mirror://invite/42").get();
        System.out.println("link host: " + OverrideNativeActivity.getHost());

        // In-app purchase, against the stand-in Play Store, which answers unpaid.
        AndroidHost.installPlayStore();
        PurchasePlugin shop = new PurchasePlugin();
        shop.prepare("Shop");
        printUnityMessages(1);
        shop.purchase("gem_100", "payload-1");
        AndroidHost.answerPurchaseScreen(game);
        // Prepare gave message 1 and the purchase answer makes 2. The store was not set paying, so
        // that answer is a failure.
        printUnityMessages(2);
        shop.teardown();

        // Push registration, against the stand-in Play services and GCM.
        AndroidHost.installPlayServices();
        PushNotificationPlugin.register("Push");
        // Play services are installed just before this call. Without them the plugin shows a
        // dialog and sends no message, and the wait for a third message would run its full 5 s.
        printUnityMessages(3);

        // Local notifications, in both versions: two a minute ahead, the second cancelled.
        int inAMinute = (int) (System.currentTimeMillis() / 1000) + 60;
        // inAMinute is in epoch seconds, as register takes it; the alarm is set at that value
        // times 1000 in milliseconds.
        jp.co.misarel.plugins.local_notification.PushNotificationUtil.register("Stamina is full", inAMinute, 1);
        jp.co.misarel.plugins.local_notification.PushNotificationUtil.register("Cancelled", inAMinute, 2);
        jp.co.misarel.plugins.local_notification.PushNotificationUtil.cancel(2);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("Daily bonus", inAMinute, 3);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.register("Cancelled", inAMinute, 4);
        jp.co.misarel.plugins.push_notification.PushNotificationUtil.cancel(4);
        // 61 s covers the alarms set at most 60 s ahead, with room for the time spent since they
        // were scheduled.
        AndroidHost.fireAlarmsDueWithin(Duration.ofSeconds(61));
        ShadowNotificationManager notifications = shadowOf(game.getSystemService(NotificationManager.class));
        // The cancelled ids 2 and 4 were never posted, so getNotification gives null for them and
        // nothing is printed.
        for (int id = 1; id <= 4; id++) {
            Notification posted = notifications.getNotification(id);
            if (posted != null) {
                System.out.println("notification " + id + ": " + posted.extras.getString(Notification.EXTRA_TITLE)
                        + " / " + posted.extras.getString(Notification.EXTRA_TEXT) + " / channel " + posted.getChannelId());
            }
        }

        System.out.println("jp.co.misarel.mirror.CheatChecker.validate(): " + jp.co.misarel.mirror.CheatChecker.validate());
        System.out.println("jp.co.misarel.cheatchecker.CheatChecker.validate(): "
                + jp.co.misarel.cheatchecker.CheatChecker.validate());
    }

    private void printUnityMessages(int total) throws InterruptedException {
        List<String> messages = AndroidHost.awaitUnityMessages(total);
        for (; printed < messages.size(); printed++) {
            System.out.println("UnitySendMessage " + messages.get(printed));
        }
    }
}
