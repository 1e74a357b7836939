/*
 * Stand-in for the Play Store's billing service, which is not rebuilt here. It keeps owned
 * purchases in memory and answers unpaid: its purchase screen cancels unless a test's own call to
 * setPaying(true) makes it pay. The signature is a SHA-256 digest of the purchase data.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
    /** The service whose purchase screen was asked for last. */
    private static InAppBillingService current;

    private final Context context;
    /** Purchase data of each owned product, by product id. */
    private final Map<String, JSONObject> owned = new LinkedHashMap<>();
    private boolean paying;

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public void setPaying(boolean paying) {
        this.paying = paying;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only version 3 with "inapp" answers 0. Everything else answers 3, including "subs",
        // which the Play Store supports.
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle bundle = new Bundle();
        if (owned.containsKey(sku)) {
            bundle.putInt("RESPONSE_CODE", 7);
            return bundle;
        }
        current = this;
        Intent screen = new Intent(context, PurchaseActivity.class)
                .putExtra("productId", sku)
                .putExtra("developerPayload", developerPayload);
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> items = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (Map.Entry<String, JSONObject> purchase : owned.entrySet()) {
            String purchaseData = purchase.getValue().toString();
            items.add(purchase.getKey());
            data.add(purchaseData);
            signatures.add(sign(purchaseData));
        }
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", 0);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", items);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        return owned.values().removeIf(p -> purchaseToken.equals(p.optString("purchaseToken"))) ? 0 : 8;
    }

    private synchronized String buy(String productId, String developerPayload) throws JSONException {
        JSONObject purchase = new JSONObject()
                .put("productId", productId)
                .put("purchaseToken", UUID.randomUUID().toString())
                .put("developerPayload", developerPayload);
        owned.put(productId, purchase);
        return purchase.toString();
    }

    private static String sign(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The purchase screen that BUY_INTENT opens: it answers at once, as its service is set. */
    public static class PurchaseActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Intent result = new Intent();
            if (!current.paying) {
                setResult(RESULT_CANCELED, result.putExtra("RESPONSE_CODE", 1));
            } else {
                try {
                    String data = current.buy(getIntent().getStringExtra("productId"),
                            getIntent().getStringExtra("developerPayload"));
                    setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 0)
                            .putExtra("INAPP_PURCHASE_DATA", data)
                            .putExtra("INAPP_DATA_SIGNATURE", sign(data)));
                } catch (JSONException e) {
                    setResult(RESULT_OK, result.putExtra("RESPONSE_CODE", 6));
                }
            }
            finish();
        }
    }
}
