package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the entry point of the Google Mobile Ads SDK, which is not on Maven Central.
 * Nothing needs starting here.
 */
public class MobileAds {

    /** Starts the SDK. */
    public static void initialize(Context context) {
    }
}
