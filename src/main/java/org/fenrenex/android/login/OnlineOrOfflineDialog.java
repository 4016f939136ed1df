/*
 * Shows the login choice with the g4a_select_login layout, whose three buttons SelectLoginDialog
 * wires to a new account, an existing account and offline play.
 */
package org.fenrenex.android.login;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayStateMachine;

/**
 * Offers a new account, an existing account or offline play.
 */
public class OnlineOrOfflineDialog extends SelectLoginDialog
{
	public OnlineOrOfflineDialog(GamePlayActivity activity, PlayStateMachine stateMachine)
	{
		super(activity, stateMachine, R.layout.g4a_select_login);
	}
}
