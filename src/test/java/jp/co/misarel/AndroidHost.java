/*
 * Drives the Android side of a Robolectric run around the game's plugins: it launches the game's
 * activity from a link, installs the billing service and Play services packages, answers a
 * purchase screen, and fires due alarms. awaitUnityMessages reads back what
 * UnityPlayer.UnitySendMessage logged under the tag "Unity", running the main looper as it waits.
 * answerPurchaseScreen needs the activity that launch returned, since it reads that activity's
 * last intent-sender request. All the state these helpers touch lives in Robolectric's shadows and
 * application, which Robolectric sets up anew for each test.
 */
package jp.co.misarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import jp.co.misarel.mirror.OverrideNativeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * The host's part, shared by the start and the tests: what Android and the device do around the
 * plugins. What the game's scripts do is left to the callers.
 */
public final class AndroidHost {
    private AndroidHost() {
    }

    /** Starts the game's activity with a link, as Android does for a browser or the launcher. */
    public static ActivityController<OverrideNativeActivity> launch(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // setup() takes the activity through create, start, resume and visible before the
        // controller is returned, so callers get a running game whose link has already been
        // handled.
        return Robolectric.buildActivity(OverrideNativeActivity.class, intent).setup();
    }

    /** What UnitySendMessage has received, in order, once count messages arrived or 5 s passed. */
    public static List<String> awaitUnityMessages(int count) throws InterruptedException {
        List<String> messages = new ArrayList<>();
        // 500 passes with a 10 ms sleep between them make the 5 s limit. This gives a plugin that
        // answers from a worker thread time to log, and the main looper is idled on each pass so
        // that answers posted to it run.
        for (int wait = 0; wait < 500; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The log keeps every message since the test began, so the list is rebuilt from the
            // whole log on each pass rather than appended to. The result can therefore hold more
            // than count messages.
            messages.clear();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
                messages.add(item.msg);
            }
            // With count 0 this breaks on the first pass. If fewer than count messages ever
            // arrive, the shorter list is returned after the last pass without an error, and a
            // caller's get(i) then fails on the index.
            if (messages.size() >= count) {
                break;
            }
            Thread.sleep(10);
        }
        return messages;
    }

    /** Installs the stand-in Play Store, whose billing service the bind intent resolves to and binds. */
    public static InAppBillingService installPlayStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ComponentName name = new ComponentName("com.android.vending", InAppBillingService.class.getName());
        // The package manager must know the service and an intent filter for the BIND action, so
        // that resolving the bind intent finds it.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name, new IntentFilter(bind.getAction()));
        InAppBillingService service = new InAppBillingService(app);
        // Binding this intent then hands the caller this in-process object's binder.
        // IInAppBillingService.Stub.asInterface turns that binder back into the same object.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, name, service);
        return service;
    }

    /** Opens the purchase screen that the game asked for last and hands its answer back to the game. */
    public static void answerPurchaseScreen(Activity game) {
        // This is null if the game has started no intent sender, and the next line then throws.
        ShadowActivity.IntentSenderRequest request = shadowOf(game).getLastIntentSenderRequest();
        // Sending the PendingIntent only records the screen's intent as a started activity; it
        // does not run the activity.
        request.send();
        Intent screenIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // setup runs PurchaseActivity.onCreate, which sets its result and finishes at once, so the
        // result can be read straight after.
        Activity screen = Robolectric.buildActivity(InAppBillingService.PurchaseActivity.class, screenIntent).setup().get();
        // The result is delivered with the game's own request code, as Android would return it
        // from startIntentSenderForResult.
        shadowOf(game).callOnActivityResult(request.requestCode, shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** Installs an enabled package of Google Play services on the device. */
    public static void installPlayServices() {
        // No ApplicationInfo is given. Robolectric supplies one whose enabled flag defaults to
        // true, so GooglePlayServicesUtil.isGooglePlayServicesAvailable answers SUCCESS.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
    }

    /** Fires each alarm that goes off within the given time from now, as AlarmManager does. */
    public static void fireAlarmsDueWithin(Duration time) {
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Trigger times are compared with System.currentTimeMillis, the wall clock that
            // RTC_WAKEUP alarms use. For example, an alarm set 60 s ahead falls inside a 61 s
            // window.
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis() + time.toMillis()) {
                alarms.fireAlarm(alarm);
            }
        }
        // Firing only sends the alarm's PendingIntent. Idling the main looper lets the receiver it
        // reaches run, so any notification is posted by the time this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
