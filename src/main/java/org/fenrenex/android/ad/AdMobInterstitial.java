/*
 * Adapts a Google Mobile Ads interstitial to InterstitialNetworkInterface and serves as its own
 * SDK listener, forwarding open, close and failure to the InterstitialListener. loadNext creates a
 * fresh ad for each request. getStatus reports READY once the SDK holds a loaded ad, and otherwise
 * the stored status, which the callbacks move between LOADING, IDLE, NO_FILL and FAILURE.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AdMobInterstitial extends AdListener implements InterstitialNetworkInterface {

    private final String networkId;

    private InterstitialListener listener;

    private InterstitialAd interstitialAd;

    /**
     * Stays LOADING while a loaded ad waits, since getStatus derives READY from the ad itself.
     */
    private InterstitialNetworkInterface.Status status;

    public AdMobInterstitial(String networkId) {
        this.networkId = networkId;
        this.status = Status.IDLE;
    }

    private static void log(String message) {
        AdManager.log(message);
    }

    @Override
    public String getId() {
        return networkId;
    }

    @Override
    public void loadNext(Activity activity, String publisherId) {
        log("AdMobInterstitial.loadNext " + publisherId + ", status=" + status);

        AdMobBannerNetwork.initMobileAds(activity);
        // A call during a load, or while a loaded ad waits, does nothing.
        if (status != InterstitialNetworkInterface.Status.LOADING) {
            Bundle b = new Bundle();
            // With non-personalized consent the request carries npa=1 in the AdMob extras.
            if (ConsentManager.hasNonPersonalizedConsent(activity)) {
                b.putString("npa", "1");
            }
            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, b);
            AdRequest request = builder.build();
            interstitialAd = new InterstitialAd(activity);
            interstitialAd.setAdUnitId(publisherId);
            interstitialAd.setAdListener(this);
            interstitialAd.loadAd(request);


            status = InterstitialNetworkInterface.Status.LOADING;
        }
    }

    @Override
    public InterstitialNetworkInterface.Status getStatus() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            return InterstitialNetworkInterface.Status.READY;
        } else {
            return status;
        }
    }

    @Override
    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }

    @Override
    public void show() {
        interstitialAd.show();
    }

    @Override
    public void onAdClosed() {
        interstitialAd = null;
        status = InterstitialNetworkInterface.Status.IDLE;
        log("AdMobInterstitial.onDismissScreen");
        listener.onClosed();
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        log("AdMobInterstitial.onFailedToReceiveAd: " + errorCode);
        if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
            status = Status.NO_FILL;
        } else {
            status = Status.FAILURE;
        }
        interstitialAd = null;
        listener.onFailed(this, String.valueOf(errorCode));
    }

    @Override
    public void onAdLeftApplication() {
        log("AdMobInterstitial.onLeaveApplication");
    }

    @Override
    public void onAdLoaded() {
        log("AdMobInterstitial.onReceiveAd: " + (interstitialAd != null ? interstitialAd.getMediationAdapterClassName() : "-"));
    }

    @Override
    public void onAdOpened() {
        log("AdMobInterstitial.onPresentScreen");
        listener.onOpened();
    }
}
