/*
 * Schedules, cancels and shows local notifications for a Unity app through the system alarm
 * service. The static register and cancel methods are called with the current Unity activity as
 * context and build a broadcast aimed at this receiver, keyed by the notification id. When the
 * alarm fires, onReceive reads the id and message back from the intent and posts a notification
 * that opens the app's launcher activity. On Android O and later it first creates a channel under
 * CHANNEL_ID; on older versions it uses the support-library builder with default sound, vibration
 * and lights.
 */
package jp.co.misarel.plugins.local_notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.unity3d.player.UnityPlayer;

public class PushNotificationUtil extends BroadcastReceiver {
    /**
     * The id serves both as the PendingIntent request code and as the notification id, so
     * scheduling again with the same id replaces the earlier alarm and its message.
     */
    public static void register(String message, int second, int id) {
        final Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, PushNotificationUtil.class);
        intent.putExtra("id", id);
        intent.putExtra("message", message);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            // RTC_WAKEUP takes wall-clock epoch milliseconds, so second is an absolute epoch time
            // in seconds, not a delay. For example, second 1,700,000,000 gives 1,700,000,000,000
            // ms. The cast to long comes before the multiply because that product would overflow
            // int.
            alarmManager.set(AlarmManager.RTC_WAKEUP, (long) second * 1000, pendingIntent);
        }
    }

    public static void cancel(int id) {
        final Context context = UnityPlayer.currentActivity;
        Intent intent = new Intent(context, PushNotificationUtil.class);
        intent.putExtra("id", id);
        // The PendingIntent must match the one made in register: the same target class and request
        // code id. Extras are not part of that match, so leaving out the message still finds the
        // alarm.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final Resources resources = context.getResources();
        // getIdentifier returns 0 when the resource is absent, and getString(0) on the next lines
        // would then throw.
        int iconId = resources.getIdentifier("app_icon", "drawable", context.getPackageName());
        int titleId = resources.getIdentifier("app_name", "string", context.getPackageName());
        int notificationId = intent.getIntExtra("id", 0);
        // register never puts light_color, so alarms it schedules always get green here.
        int lightColor = intent.getIntExtra("light_color", Color.GREEN);
        String title = context.getString(titleId);
        String message = intent.getStringExtra("message");
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // アクティビティを立ち上げるためのインテントを作成
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()), 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // オレオ以上はチャンネルを作る
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // Creating a channel whose id already exists does not add a second channel. The system
            // only updates its name and description, so each alarm resets the description to its
            // own message.
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, title, importance);
            mChannel.setDescription(message);
            mChannel.enableVibration(true);
            mChannel.canShowBadge();
            mChannel.enableLights(true);
            mChannel.setLightColor(lightColor);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mChannel.setSound(defaultSoundUri, null);
            mChannel.setShowBadge(true);

            if (notificationManager != null) {
                notificationManager.createNotificationChannel(mChannel);
                Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
                        .setContentTitle(title)
                        .setSmallIcon(iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                        .setContentText(message)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis());

                Notification notification = builder.build();
                // A notification with the same id as one still showing replaces it instead of
                // adding another entry.
                notificationManager.notify(notificationId, notification);
            }
        } else {
            // それ以外
            // タスクトレイに残るメッセージ (android-support-v4)
            if (notificationManager != null) {
                // This is the pre-O path with no channel; the light colour extra is not used, and
                // the system default lights apply.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(iconId)
                        .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId))
                        .setContentTitle(title)
                        .setWhen(System.currentTimeMillis())
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setContentText(message);
                // メッセージにペンディングインテントを設定
                builder.setContentIntent(contentIntent);
                notificationManager.notify(notificationId, builder.build());
            }
        }
    }

    /**
     * Channel id shared by every notification this receiver posts on Android O and later.
     */
    public static final String CHANNEL_ID = "mirror.local_notification";
}
