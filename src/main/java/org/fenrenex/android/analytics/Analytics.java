/*
 * Sends app usage events to Firebase Analytics, but only outside debug builds and test mode.
 * initialize must run first: it creates the shared static Firebase instance, tags the user with
 * distribution, platform, device brand and game name, and logs an app-open event. The logging
 * methods all send through that instance.
 */
package org.fenrenex.android.analytics;

import android.os.Build;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;

public class Analytics {
  private static FirebaseAnalytics firebaseAnalytics;

  public static void logEvent(String category, String action, String item, Long value) {
    if (isAnalyticsEnabled()) {
      Bundle bundle = new Bundle();
      bundle.putString("category", category);

      if (item != null) {
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, item);
      }
      if (value != null) {
        // The value is sent as its decimal text, so 5 becomes "5" rather than a numeric parameter.
        bundle.putString(FirebaseAnalytics.Param.VALUE, String.valueOf(value));
      }

      // The action string becomes the Firebase event name, and the category travels as a
      // parameter.
      firebaseAnalytics.logEvent(action, bundle);
    }
  }

  public static void initialize(GameApplication gameApplication) {
    if (isAnalyticsEnabled()) {
      String gameName = gameApplication.getGameName();

      firebaseAnalytics = FirebaseAnalytics.getInstance(gameApplication);
      firebaseAnalytics.setUserProperty("dist", AdConfig.getDistribution());
      firebaseAnalytics.setUserProperty("platform", AdConfig.getPlatform());
      firebaseAnalytics.setUserProperty("brand", Build.BRAND);
      firebaseAnalytics.setUserProperty("game", gameName);
      firebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, null);
    }
  }

  private static boolean isAnalyticsEnabled() {
    // This is checked on every call, so the enabled state follows the current AdConfig values
    // rather than those seen at initialize.
    return !AdConfig.isDebugBuild() && !AdConfig.testMode;
  }

  public static void logPurchase(String sku) {
    if (isAnalyticsEnabled()) {
      logEvent("shop", FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, sku, null);
    }
  }

  public static void logSimpleEvent(String event) {
    if (isAnalyticsEnabled()) {
      firebaseAnalytics.logEvent(event, null);
    }
  }
}
