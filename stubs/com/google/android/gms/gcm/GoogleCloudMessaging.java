/*
 * Stand-in for Google Cloud Messaging's client, which is not served here. It needs a connected
 * network; the registration id for a sender is made at the first registration and kept in the
 * app's preferences, so registering again gives the same id.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {
    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        // This makes a new object on every call, where Play services hands back one shared
        // instance.
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
        SharedPreferences registrations = context.getSharedPreferences("gcm.registrations", Context.MODE_PRIVATE);
        String sender = TextUtils.join(",", senderIds);
        String id = registrations.getString(sender, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            registrations.edit().putString(sender, id).commit();
        }
        return id;
    }
}
