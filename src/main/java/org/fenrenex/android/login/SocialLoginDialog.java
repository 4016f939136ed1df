/*
 * Adds Google+ and Facebook buttons to the login choice; other clicks go on to SelectLoginDialog.
 * A social click starts SocialSignIn with this dialog as its callback. On success the dialog
 * closes and a LoginTask logs in with the network's token. On failure a toast shows the message
 * and the dialog stays open for another choice.
 */
package org.fenrenex.android.login;

import android.content.res.Resources;
import android.view.View;
import android.widget.Toast;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.GameStoreClient;

/**
 * The login choice when social sign-in is enabled: besides the usual choices, signing in with
 * Google+ or Facebook. The account of such a player is "#G" or "#F" and the network's id; the
 * server checks the network's token.
 */
public class SocialLoginDialog extends SelectLoginDialog implements SocialSignIn.Callback
{
	public SocialLoginDialog(GamePlayActivity activity, PlayStateMachine stateMachine)
	{
		super(activity, stateMachine, R.layout.g4a_social_login);
		// The social layout must hold these two ids as well as the three of the base class.
		findViewById(R.id.g4a_selectLoginGoogle).setOnClickListener(this);
		findViewById(R.id.g4a_selectLoginFacebook).setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.g4a_selectLoginGoogle)
		{
			new SocialSignIn(getGameActivity(), AccountType.GOOGLEPLUS).signIn(this);
		}
		else if (v.getId() == R.id.g4a_selectLoginFacebook)
		{
			new SocialSignIn(getGameActivity(), AccountType.FACEBOOK).signIn(this);
		}
		else
		{
			super.onClick(v);
		}
	}

	@Override
	public void onSignedIn(AccountType type, String userId, String token)
	{
		dismiss();
		// For example, Google+ user id 42 gives "#G42". Any type other than GOOGLEPLUS gets "#F".
		String name = (type == AccountType.GOOGLEPLUS ? "#G" : "#F") + userId;
		Resources res = getContext().getResources();
		GameStoreClient store = getGameApplication().getStoreClient();
		// There is no password and the e-mail is empty. LoginTask fires LOGIN_SENT itself, with no
		// SELECT_LOGIN check of the kind choose makes.
		new LoginTask(getStateMachine(), store, store.getLoginHandler()).start(type, name, null, token, "",
				res.getString(R.string.g4a_loginProgressTitle),
				res.getString(R.string.g4a_loginProgressMessage, name));
	}

	@Override
	public void onSignInFailed(String message)
	{
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}
}
