/*
 * Keeps Play Store install referrer parameters and the first installed app version in the
 * "install" shared preferences. onReceive decodes the referrer of an INSTALL_REFERRER broadcast,
 * splits it into key=value pairs, stores each under its own key and sets the "fresh" flag.
 * recordInstallVersion reads the version saved on first run, storing the current package version
 * if none is saved, publishes it to AdConfig and clears "fresh".
 */
package org.fenrenex.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.fenrenex.android.AdConfig;
import org.fenrenex.util.SoftwareVersion;

/**
 * Listen to the INSTALL_REFERRER intent.
 */
public class InstallReceiver extends BroadcastReceiver {
	public static final void recordInstallVersion (Context context) {
		// These defaults stay in place if the preference or package lookup throws, since the catch
		// below only prints the error.
		AdConfig.installVersion = new SoftwareVersion(0, -1, -1, null);
		AdConfig.installVersionCode = 0;
		
		try {
			SharedPreferences prefs = context.getSharedPreferences("install", 0);
			String origVersionName = prefs.getString("first-version", null);
			int origVersionCode = prefs.getInt("first-version-code", -1);
			
			// A missing name or code counts as no record, so the running version is saved as the
			// first one and later upgrades keep it.
			if (origVersionName == null || origVersionCode == -1) {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				origVersionName = pi.versionName;
				origVersionCode = pi.versionCode;
				
				Editor editor = prefs.edit();
				editor.putString("first-version", origVersionName);
				editor.putInt("first-version-code", origVersionCode);
				editor.commit();
			}
			
			AdConfig.installVersion = new SoftwareVersion (origVersionName);
			AdConfig.installVersionCode = origVersionCode;
			
			if (prefs.getBoolean("fresh", false)) {
				Editor editor = prefs.edit();
				editor.putBoolean("fresh", false);
				editor.commit();
			}			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	private static void storeInstallReferrer(Context context, Intent intent) {
		// If reading the extras throws, the broadcast is dropped and nothing is stored.
		try {
			Bundle b = intent.getExtras();
			if (b != null) {
				// touch the extras so that unreadable ones fail here
				b.containsKey(null);
			}
		} catch (Exception ex) {
			return;
		}
		
		String referrer = intent.getStringExtra("referrer");

		if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
			return;
		}

		if (referrer != null) {
			try {
				referrer = URLDecoder.decode(referrer, "UTF-8");
			} catch (UnsupportedEncodingException | IllegalArgumentException e) {
				// A '%' not followed by two hex digits cannot be decoded either.
				e.printStackTrace();
				referrer = "unknown";
			}

			SharedPreferences prefs = context.getSharedPreferences("install", 0);
			Editor editor = prefs.edit();

			for (String token : referrer.split("&")) {
				String key;
				String value;
				token = token.trim();
				if (token.length() > 0) {
					int i = token.indexOf('=');
					// With i > 0 the key must be nonempty: "utm_source=x" stores x under
					// utm_source, while "flag" or "=x" is stored whole as the key with value TRUE.
					if (i > 0) {
						key = token.substring(0, i);
						value = token.substring(i + 1);
					} else {
						key = token;
						value = "TRUE";
					}
					// Skipping these keys stops a referrer from overwriting the stored first
					// version or the fresh flag.
					if (!isInstallStateKey(key)) {
						editor.putString(key, value);
					}
				}
			}

			// mark that referrer data was stored
			editor.putBoolean("fresh", true);
			editor.commit();
		}
	}

	private static boolean isInstallStateKey(String key) {
		return "first-version".equals(key) || "first-version-code".equals(key) || "fresh".equals(key);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		storeInstallReferrer(context, intent);
	}
}
