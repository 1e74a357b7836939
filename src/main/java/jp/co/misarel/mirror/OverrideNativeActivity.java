/*
 * Unity player activity that remembers the host of the URI it was started or restarted with, and
 * lets one registered callback claim activity results. onCreate and onNewIntent both pass the
 * intent data to setSchemeCore, which replaces the static host only when the URI has a scheme.
 * Other code can then poll getHost and reset the value with clearScheme.
 */
package jp.co.misarel.mirror;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

public class OverrideNativeActivity extends UnityPlayerActivity {

    /**
     * Static, so the value outlives the activity. It is null until a URI is seen and empty after
     * clearScheme. It can also be null when a URI has a scheme but no host.
     */
    private static String host;
    private ActivityResultCallback activityResultCallback;

    public static String getHost() {
        return host;
    }

    public static void clearScheme() {
        host = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setScheme();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setScheme(intent);
    }

    public void registerOnActivityResutCallback(ActivityResultCallback callback) {
        this.activityResultCallback = callback;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The callback sees each result first; the default handling runs only when no callback is
        // registered or dispatch returns false.
        if (this.activityResultCallback == null || !this.activityResultCallback.dispatch(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void setScheme() {
        setSchemeCore(getIntent().getData());
    }

    private void setScheme(Intent intent) {
        setSchemeCore(intent.getData());
    }

    private void setSchemeCore(Uri uri) {
        if (uri != null && !uri.equals(null) && uri.getScheme() != null) {
            host = uri.getHost();
        }
    }

    public interface ActivityResultCallback {
        boolean dispatch(int requestCode, int resultCode, Intent data);
    }
}
