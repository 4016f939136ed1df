/*
 * Interstitial network contract: loadNext starts a request, getStatus reports its progress, show
 * displays a READY ad, and the listener hears of failure, opening and closing.
 */
package org.fenrenex.android.ad;

import android.app.Activity;

public interface InterstitialNetworkInterface {
    interface InterstitialListener {
        void onFailed(InterstitialNetworkInterface network, String reason);

        void onClosed();

        void onOpened();
    }

    enum Status {
        IDLE,
        LOADING,
        NO_FILL,
        FAILURE,
        READY
    }

    String getId();

    void loadNext(Activity activity, String publisherId);

    Status getStatus();

    void setListener(InterstitialListener listener);

    void show();
}
