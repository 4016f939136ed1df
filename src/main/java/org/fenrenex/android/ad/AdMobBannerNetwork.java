/*
 * Adapts Google Mobile Ads banners to AdNetwork. createView builds an AdView sized from the
 * placement's format, adds it to the placement's container and starts loading. The SDK's load,
 * failure, open and leave callbacks are forwarded to the listener as impression, no-ad and click
 * events for that placement. The SDK is initialised once per process, and that step is shared with
 * the interstitial adapter.
 */
package org.fenrenex.android.ad;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class AdMobBannerNetwork implements AdNetwork {

    private final String networkId;

    private AdNetwork.AdNetworkListener listener;

    /**
     * Shared by banner and interstitial code; set once initialize has been called.
     */
    private static boolean mobileAdsInitialized;

    public AdMobBannerNetwork(String networkId) {
        this.networkId = networkId;
    }

    static void initMobileAds(Context context) {
        if (!mobileAdsInitialized) {
            MobileAds.initialize(context);
            mobileAdsInitialized = true;
        }
    }
    @Override
    public void setListener(AdNetwork.AdNetworkListener listener) {
        this.listener = listener;
    }

    @Override
    public View createView(final AdPlacement placement, String publisherId) {
        // A placement without an activity gets no view, which the caller treats as a failed
        // network, and it moves on.
        Activity activity = placement.getActivity();
        if (activity == null) {
            return null;
        }
        initMobileAds(activity);
        ViewGroup container = placement.getContainer();
        AdSize size;
        AdFormat format = placement.getFormat();
        // LARGE maps to the 728 by 90 leaderboard; MEDIUM and any other format, SMALL included,
        // use the 468 by 60 full banner.
        switch (format) {
            case LARGE:
                size = AdSize.LEADERBOARD;
                break;
            case MEDIUM:
                size = AdSize.FULL_BANNER;
                break;
            default:
                size = AdSize.FULL_BANNER;
                break;
        }
        final AdView adView = new AdView(activity);
        adView.setAdUnitId(publisherId);
        adView.setAdSize(size);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                String reason;
                if (errorCode == AdRequest.ERROR_CODE_NO_FILL) {
                    reason = "no-fill";
                } else {
                    reason = "error:" + errorCode;
                }
                getListener().onNoAd(AdMobBannerNetwork.this, placement, reason);
            }

            @Override
            public void onAdLeftApplication() {
                // Leaving the app and opening the ad are each reported as a click.
                getListener().onClick(AdMobBannerNetwork.this, placement);
            }

            @Override
            public void onAdLoaded() {
                getListener().onImpression(AdMobBannerNetwork.this, placement);
            }

            @Override
            public void onAdOpened() {
                getListener().onClick(AdMobBannerNetwork.this, placement);
            }

            @Override
            public void onAdClosed() {
            }
        });
        // The view fills the container, which showFromNetworks emptied just before.
        container.addView(adView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        AdRequest.Builder builder = new AdRequest.Builder();
        builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        adView.loadAd(builder.build());
        return adView;
    }

    @Override
    public void destroyView(AdPlacement placement) {
        try {
            // A view that is not an AdView, or a missing view, is logged and ignored.
            AdView adView = (AdView) placement.getView();
            adView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    AdNetwork.AdNetworkListener getListener() {
        return listener;
    }

    @Override
    public String getId() {
        return networkId;
    }

}
