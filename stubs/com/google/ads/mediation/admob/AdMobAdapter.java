package com.google.ads.mediation.admob;

/**
 * Stand-in for the AdMob mediation adapter of the Google Mobile Ads SDK; the ad code uses only its
 * class to address request extras.
 */
public class AdMobAdapter {
}
