/*
 * Reads the server endpoint and the online switches from the "server" preferences on every call,
 * with resource defaults, so changed preferences take effect at the next read.
 */
package org.fenrenex.android;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Where the game server is and whether online play is offered. Read from the "server" preferences,
 * with the defaults of the g4a_server* resources.
 */
public class ServerConfig {

	private final SharedPreferences prefs;

	private final Context context;

	public ServerConfig(Context context) {
		this.context = context;
		this.prefs = context.getSharedPreferences("server", Context.MODE_PRIVATE);
	}

	/**
	 * The URL of the store calls; help pages are next to it under help-doc/.
	 */
	public String getEndpoint() {
		return prefs.getString("endpoint", context.getString(R.string.g4a_server_endpoint));
	}

	public boolean isOnlineEnabled() {
		return prefs.getBoolean("online", context.getResources().getBoolean(R.bool.g4a_server_online));
	}

	public boolean isSocialLoginEnabled() {
		// Unlike the other settings, this one has no resource default and is off unless stored as
		// true.
		return prefs.getBoolean("socialLogin", false);
	}
}
