/*
 * Calls PushNotificationPlugin.register against GooglePlayServicesUtil and GoogleCloudMessaging
 * from the stubs, reading results from the Push object's Unity messages. GoogleCloudMessaging
 * keeps the id in the app's preferences, so two registrations must give identical messages.
 */
package jp.co.misarel.plugins.push_notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import java.util.List;

import jp.co.misarel.AndroidHost;
import jp.co.misarel.mirror.OverrideNativeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationPluginTest {
    private OverrideNativeActivity game;

    @Before
    public void launchGame() {
        game = AndroidHost.launch("mirror://home").get();
    }

    @Test
    public void registerSendsTheSameRegistrationIdEachTime() throws Exception {
        AndroidHost.installPlayServices();
        PushNotificationPlugin.register("Push");
        AndroidHost.awaitUnityMessages(1);
        PushNotificationPlugin.register("Push");
        List<String> messages = AndroidHost.awaitUnityMessages(2);
        assertTrue(messages.get(0), messages.get(0).matches("Push\\.OnComplete\\(.+\\)"));
        assertEquals(messages.get(0), messages.get(1));
    }

    @Test
    public void registrationFailsWithoutNetworkAndWaitsWithoutPlayServices() throws Exception {
        PushNotificationPlugin.register("Push");
        // Without Play services installed, the plugin shows an error dialog and sends nothing.
        // awaitUnityMessages(0) returns after a single pass.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(AndroidHost.awaitUnityMessages(0).isEmpty());

        AndroidHost.installPlayServices();
        // With no active network, GoogleCloudMessaging.register throws
        // IOException("SERVICE_NOT_AVAILABLE"), whose message the plugin passes to OnFail.
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        PushNotificationPlugin.register("Push");
        assertEquals("Push.OnFail(SERVICE_NOT_AVAILABLE)", AndroidHost.awaitUnityMessages(1).get(0));
    }
}
