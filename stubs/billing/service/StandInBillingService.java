/*
 * Imitates the store's billing service in memory. It has three fixed products, nothing bought at
 * first, and a test-only confirmPurchase that completes the buy started by getBuyIntent.
 */
package billing.service;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the store's billing service (in-app billing API 3), which lives in the store app
 * and can't be had here. It offers the game's three products with names and prices and answers
 * that nothing is bought. A buy request gets a purchase screen to start, but only a test's own
 * call to confirmPurchase, playing the player on that screen, makes a product bought.
 * Under Robolectric a test hands it to the app for the bind intent (action
 * com.android.vending.billing.InAppBillingService.BIND, package com.android.vending).
 */
public class StandInBillingService extends IInAppBillingService.Stub {

    /** Product id, name, price. */
    private static final String[][] CATALOGUE = {
            { "ad_removal", "Ad removal", "$1.99" },
            { "time_machine", "Time machine", "$0.99" },
            { "hints", "Hints", "$0.99" } };

    private final Context context;

    /** Purchase data by product id. */
    private final Map<String, String> owned = new LinkedHashMap<String, String>();

    private String pendingSku;

    public StandInBillingService(Context context) {
        this.context = context;
        attachInterface(this, "com.android.vending.billing.IInAppBillingService");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            String[] product = find(sku);
            if (product != null) {
                details.add(json("productId", sku, "type", "inapp", "title", product[1],
                        "price", product[2], "description", product[1]));
            }
        }
        Bundle result = response(0);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = response(0);
        result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>(owned.keySet()));
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(owned.values()));
        // Every signature is an empty string here. The store's service returns a real signature
        // for each purchase data string, so any signature check in the app sees nothing to verify.
        ArrayList<String> signatures = new ArrayList<String>();
        for (int i = 0; i < owned.size(); i++) {
            signatures.add("");
        }
        result.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return result;
    }

    /**
     * An unknown product answers ITEM_UNAVAILABLE, a bought one ITEM_ALREADY_OWNED; otherwise the
     * store's purchase screen is handed back to be started.
     */
    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        if (find(sku) == null) {
            return response(4);
        }
        if (owned.containsKey(sku)) {
            return response(7);
        }
        pendingSku = sku;
        Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                .putExtra("sku", sku).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle result = response(0);
        result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return result;
    }

    /**
     * The test's call: the player confirms the purchase last asked for. The product is bought
     * from now on; the returned data is what the purchase screen gives back to the app.
     */
    public synchronized Intent confirmPurchase() {
        if (pendingSku == null) {
            throw new IllegalStateException("no purchase was asked for");
        }
        String data = json("orderId", "stand-in." + (owned.size() + 1), "packageName", context.getPackageName(),
                "productId", pendingSku, "purchaseTime", String.valueOf(System.currentTimeMillis()),
                "purchaseState", "0", "purchaseToken", "token." + pendingSku);
        owned.put(pendingSku, data);
        pendingSku = null;
        return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    private static String[] find(String sku) {
        for (String[] product : CATALOGUE) {
            if (product[0].equals(sku)) {
                return product;
            }
        }
        return null;
    }

    private static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    private static String json(String... keysAndValues) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < keysAndValues.length; i += 2) {
                o.put(keysAndValues[i], keysAndValues[i + 1]);
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        return o.toString();
    }
}
