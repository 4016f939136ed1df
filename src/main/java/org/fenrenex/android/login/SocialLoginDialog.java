package org.fenrenex.android.login;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayStateMachine;

/**
 * The login choice when social sign-in is enabled.
 */
public class SocialLoginDialog extends SelectLoginDialog
{
	public SocialLoginDialog(GamePlayActivity activity, PlayStateMachine stateMachine)
	{
		super(activity, stateMachine, R.layout.g4a_select_login);
	}
}
