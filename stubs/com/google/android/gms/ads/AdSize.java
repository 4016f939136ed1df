package com.google.android.gms.ads;

/**
 * Stand-in for the banner sizes of the Google Mobile Ads SDK: the 468 by 60 full banner and the 728
 * by 90 leaderboard.
 */
public final class AdSize {

    /**
     * Unlike the SDK's sizes, these carry no width or height.
     */
    public static final AdSize FULL_BANNER = new AdSize();

    public static final AdSize LEADERBOARD = new AdSize();

    private AdSize() {
    }
}
