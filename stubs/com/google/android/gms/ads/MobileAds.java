package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the entry point of the Google Mobile Ads SDK, which is not on Maven Central. The ad
 * code calls the SDK's obfuscated member names, so this keeps them. Nothing needs starting here.
 */
public class MobileAds {

    /** Starts the SDK. */
    public static void a(Context context) {
    }
}
