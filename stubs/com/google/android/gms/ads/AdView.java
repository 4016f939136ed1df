package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the banner view of the Google Mobile Ads SDK. It never fills: every request is
 * answered on the main thread with onAdFailedToLoad(ERROR_CODE_NO_FILL), and the view stays an
 * empty frame.
 */
public class AdView extends FrameLayout {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
    }

    /**
     * The unit id is ignored here; the SDK loads its ads from this unit.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize size) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        request.answer(listener);
    }

    public void destroy() {
    }
}
