/*
 * Schedules, cancels and shows local notifications through the alarm service. register stores the
 * message and id in a broadcast intent aimed at this receiver and sets a wake-up alarm; when the
 * alarm fires, onReceive builds a notification from those extras. cancel rebuilds the same intent,
 * with the same id as request code, so the alarm service can match and drop the pending alarm.
 */
package jp.co.misarel.plugins.push_notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class PushNotificationUtil extends BroadcastReceiver{
    public PushNotificationUtil()
    {
    }

    public static void cancel(int id){
        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, PushNotificationUtil.class);
        intent.putExtra("id", id);
        // PendingIntent matching ignores extras, so leaving out the message here still matches the
        // alarm that register set for this id.
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        am.cancel(senderPendingIntent);
    }

    public static void register(String message, int unix_time, int id){
        Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, PushNotificationUtil.class);
        intent.putExtra("id", id);
        intent.putExtra("message", message);
        // Using id as the request code gives one alarm per id. Registering the same id again
        // updates the extras, and the new set call replaces the earlier time.
        PendingIntent senderPendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager am = ((AlarmManager)context.getSystemService(Context.ALARM_SERVICE));
        // unix_time is in seconds. Widening it to long before multiplying avoids int overflow; for
        // example, 2,000,000,000 becomes 2,000,000,000,000 ms.
        am.set(AlarmManager.RTC_WAKEUP,(long)unix_time * 1000L, senderPendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent){
        final Resources res = context.getResources();
        // The icon and name are looked up by resource name at runtime, so the app must ship a
        // drawable named app_icon and a string named app_name.
        final int ICON = res.getIdentifier("app_icon", "drawable", context.getPackageName());
        final int NAME = res.getIdentifier("app_name", "string", context.getPackageName());

        int id = intent.getIntExtra("id", 0);

        String applicationName = context.getString(NAME);
        String message = intent.getStringExtra("message");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0 );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setSmallIcon(ICON)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), ICON))
            .setContentTitle(applicationName)
            .setWhen(System.currentTimeMillis())
            .setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND)
            .setAutoCancel(true)
            .setContentText(message);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();
        // Posting with the alarm's id replaces any shown notification with that id, and a missing
        // id extra falls back to 0. Tapping the notification opens the app's launcher activity,
        // and auto-cancel then removes it.
        notificationManager.notify(id, notification);
    }
}
