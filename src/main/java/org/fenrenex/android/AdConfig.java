/*
 * Answers global build and ad questions from static flags that the application and install code
 * fill in, and from the purchase set of GameApplication.
 */
package org.fenrenex.android;

import android.app.Activity;

import org.fenrenex.util.SoftwareVersion;

/**
 * How ads, analytics and reports are configured for this build. Ads are shown unless the player
 * bought their removal.
 */
public class AdConfig {

	/** Set while the scenario runner drives the app. */
	public static boolean testMode;

	public static boolean useHouseAds;

	public static boolean useDummyAds;

	/** The user agent of the web view, sent with help and tip requests. */
	public static String userAgent;

	/** Version the app was first installed with; set by InstallReceiver. */
	public static SoftwareVersion installVersion;

	public static int installVersionCode;

	/** Set by the application from its debuggable flag. */
	public static boolean debugBuild;

	public static boolean isEnabled() {
		return true;
	}

	public static boolean areAdsEnabled(Activity activity) {
		// Needs an activity whose application is a GameApplication, or the cast throws. The
		// literal matches GameApplication.PRODUCT_AD_REMOVAL, and since purchases start empty, ads
		// count as enabled until the store reports the removal.
		return isEnabled() && !((GameApplication) activity.getApplication()).isPurchased("ad_removal");
	}

	public static boolean shouldShowAds(Activity activity) {
		return areAdsEnabled(activity);
	}

	/**
	 * A banner is kept at the top of the play screen while ads are enabled.
	 */
	public static boolean isAdShown(Activity activity) {
		return areAdsEnabled(activity);
	}

	public static boolean isDebugBuild() {
		return debugBuild;
	}

	public static boolean isTestBuild() {
		return testMode;
	}

	public static String getPlatform() {
		return "android";
	}

	public static String getBuild() {
		// Reads "release" until GameApplication.onCreate sets debugBuild.
		return debugBuild ? "debug" : "release";
	}

	public static String getDistribution() {
		return "play";
	}
}
