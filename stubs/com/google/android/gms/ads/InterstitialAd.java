package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the full-screen ad of the Google Mobile Ads SDK. It never fills: every request is
 * answered on the main thread with onAdFailedToLoad(ERROR_CODE_NO_FILL).
 */
public class InterstitialAd {

    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    /**
     * The unit id is ignored here; the SDK loads its ads from this unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(listener);
    }

    public boolean isLoaded() {
        return false;
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    public void show() {
    }
}
