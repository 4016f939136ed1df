package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for an ad request of the Google Mobile Ads SDK. The stand-in ads never fill, so the
 * request carries nothing.
 */
public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    /**
     * No ad comes: the failure reaches the listener on the main thread, as the SDK reports it.
     */
    void answer(final AdListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static final class Builder {

        public Builder addTestDevice(String testDevice) {
            return this;
        }

        /**
         * The extras are dropped here; the SDK sends them with the request to that adapter.
         */
        public Builder addNetworkExtrasBundle(Class<?> adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
