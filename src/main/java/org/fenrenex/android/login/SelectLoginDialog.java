/*
 * Wires the three login buttons of a subclass's layout to events of the play state machine. Each
 * click dismisses the dialog and fires CREATE_ACCOUNT, LOGIN_EXISTING or GO_OFFLINE, and canceling
 * fires GO_OFFLINE. Events fire only while the machine is in SELECT_LOGIN, so a late click or
 * cancel does nothing.
 */
package org.fenrenex.android.login;

import android.content.DialogInterface;
import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameDialog;

/**
 * Asks how to play: with a new account, an existing account or offline. Going back plays
 * offline.
 */
public abstract class SelectLoginDialog extends GameDialog implements View.OnClickListener,
		DialogInterface.OnCancelListener
{
	private final PlayStateMachine stateMachine;

	public SelectLoginDialog(GamePlayActivity activity, PlayStateMachine stateMachine, int layout)
	{
		super(activity, android.R.style.Theme_Panel);
		this.stateMachine = stateMachine;
		// The layout must contain all three button ids; a missing one makes findViewById return
		// null and the constructor throw.
		setContentView(layout);
		findViewById(R.id.g4a_selectLoginNew).setOnClickListener(this);
		findViewById(R.id.g4a_selectLoginExisting).setOnClickListener(this);
		findViewById(R.id.g4a_selectLoginOffline).setOnClickListener(this);
		setOnCancelListener(this);
	}

	protected PlayStateMachine getStateMachine()
	{
		return stateMachine;
	}

	/**
	 * Fires the event while the machine still waits for the choice.
	 */
	protected void choose(PlayEvent event)
	{
		// Dismissing does not call the cancel listener, so a choice never also fires GO_OFFLINE.
		dismiss();
		stateMachine.fireIfInState(PlayState.SELECT_LOGIN, event);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.g4a_selectLoginNew)
		{
			choose(PlayEvent.CREATE_ACCOUNT);
		}
		else if (v.getId() == R.id.g4a_selectLoginExisting)
		{
			choose(PlayEvent.LOGIN_EXISTING);
		}
		else if (v.getId() == R.id.g4a_selectLoginOffline)
		{
			choose(PlayEvent.GO_OFFLINE);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
		stateMachine.fireIfInState(PlayState.SELECT_LOGIN, PlayEvent.GO_OFFLINE);
	}
}
