/*
 * Registers the device for cloud push messages and hands the result back to a Unity game object.
 * register first checks that Google Play services is usable; if it is not, it returns without
 * sending any callback. Otherwise a background task calls the messaging register method and sends
 * the registration ID to the object's OnComplete method, or the IOException message to OnFail.
 */
package jp.co.misarel.plugins.push_notification;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class PushNotificationPlugin {
    private final static String TAG = "GCM";

    /** プロジェクト番号 */
    private final static String SENDER_ID = "YOUR_GCM_SENDER_ID";

    /** プレイサービスのリクエストID */
    private final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9100;

    private final static String SUCCESS_CALLBACK_NAME = "OnComplete";
    private final static String FAIL_CALLBACK_NAME = "OnFail";
    private PushNotificationPlugin(){}

    /**
     * gameObjectName must name a Unity object that has both callback methods, because
     * UnitySendMessage addresses the object by that name.
     */
    public static void register(final String gameObjectName){

        if(isEnablePlayService()){
            // GCMへのネットワーク接続が必要なため、AsyncTask を利用
            new AsyncTask<String, String, String>(){

                @Override
                protected String doInBackground(String... params) {
                    try {
                        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(UnityPlayer.currentActivity);
                        String registerId = gcm.register(SENDER_ID);
                        // The callback is sent from the background thread, and onPostExecute does
                        // nothing with the empty string that is returned.
                        UnityPlayer.UnitySendMessage(gameObjectName, SUCCESS_CALLBACK_NAME, registerId);
                    } catch (IOException e) {
                        UnityPlayer.UnitySendMessage(gameObjectName, FAIL_CALLBACK_NAME, e.getMessage());
                    }
                    return "";
                }

                @Override
                protected void onPostExecute(String msg) {
                }
            }.execute(null, null, null);
        }
    }


    /** プレイサービスが利用可能な場合は、trueが返却されます */
    private static boolean isEnablePlayService(){
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(UnityPlayer.currentActivity);
        // A recoverable failure shows the Play services error dialog with request code 9100, and
        // any other failure only logs. Both paths return false.
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil
                        .getErrorDialog(resultCode, UnityPlayer.currentActivity, PLAY_SERVICES_RESOLUTION_REQUEST)
                        .show();
            } else {
                Log.d(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

}
