/*
 * Stand-in for the sign-in of a social network (Google+, Facebook), whose SDK can't be had here.
 * Only what SocialLoginDialog calls; it never signs anyone in and answers as a network that can't
 * be reached does.
 */
package org.fenrenex.android.login;

import android.app.Activity;

import org.fenrenex.gamestore.client.AccountType;

public class SocialSignIn
{
	public interface Callback
	{
		/**
		 * The network's id of the player and a token for the game server to check.
		 */
		void onSignedIn(AccountType type, String userId, String token);

		void onSignInFailed(String message);
	}

	private final AccountType type;

	public SocialSignIn(Activity activity, AccountType type)
	{
		this.type = type;
	}

	public void signIn(Callback callback)
	{
		callback.onSignInFailed(type + " sign-in is not available.");
	}
}
