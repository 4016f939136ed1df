package com.google.android.gms.ads;

/**
 * Stand-in for the banner sizes of the Google Mobile Ads SDK, under the obfuscated names the ad
 * code uses: g is the 468 by 60 banner, j the 728 by 90 leaderboard.
 */
public final class AdSize {

    public static final AdSize g = new AdSize();

    public static final AdSize j = new AdSize();

    private AdSize() {
    }
}
