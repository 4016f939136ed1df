package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Firebase Analytics, which is not on Maven Central. Nothing is sent: the user
 * properties and the events it is told are kept, in order, where a test can read them back. There
 * is one instance per application.
 */
public final class FirebaseAnalytics {

    public static final class Param {
        public static final String ITEM_ID = "item_id";

        public static final String VALUE = "value";
    }

    public static final class Event {
        public static final String APP_OPEN = "app_open";

        public static final String ECOMMERCE_PURCHASE = "ecommerce_purchase";
    }

    private static FirebaseAnalytics instance;

    private final Context application;

    /** User properties by name. */
    public final Map<String, String> userProperties = new HashMap<String, String>();

    /** Names of the logged events, oldest first. */
    public final List<String> events = new ArrayList<String>();

    /** Parameters of the logged events (null when an event had none), in the order of events. */
    public final List<Bundle> parameters = new ArrayList<Bundle>();

    private FirebaseAnalytics(Context application) {
        this.application = application;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Firebase keeps one instance for the process; here another application context gets a
        // fresh, empty instance.
        if (instance == null || instance.application != application) {
            instance = new FirebaseAnalytics(application);
        }
        return instance;
    }

    public synchronized void setUserProperty(String name, String value) {
        // A null value is kept here, whereas Firebase removes the property.
        userProperties.put(name, value);
    }

    public synchronized void logEvent(String name, Bundle params) {
        events.add(name);
        parameters.add(params);
    }
}
