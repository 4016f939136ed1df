package com.google.android.gms.ads;

/**
 * Stand-in for the ad listener of the Google Mobile Ads SDK: callbacks that do nothing unless
 * overridden.
 */
public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
