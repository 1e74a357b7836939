/*
 * Stand-in for Google Play services' GooglePlayServicesUtil, which is not served here (the served
 * client's check wants Google's own signed Play services app). Play services are available when
 * the package com.google.android.gms is installed and enabled on the device.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class GooglePlayServicesUtil {
    private static final String PACKAGE = "com.google.android.gms";

    public static int isGooglePlayServicesAvailable(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(PACKAGE, 0);
            return info.enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    /**
     * requestCode is ignored and the dialog carries only a message, unlike Play services, whose
     * dialog offers to resolve the error and reports back with that code.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        String message;
        if (errorCode == ConnectionResult.SERVICE_MISSING) {
            message = "Google Play services is not installed.";
        } else if (errorCode == ConnectionResult.SERVICE_DISABLED) {
            message = "Google Play services is disabled.";
        } else {
            message = "Google Play services must be updated.";
        }
        return new AlertDialog.Builder(activity).setMessage(message).create();
    }
}
