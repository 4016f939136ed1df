/*
 * Runs one login or account creation for the play state machine. start stores the details, fires
 * LOGIN_SENT, shows a progress dialog that cannot be canceled, and executes the task.
 * doInBackground calls the LoginHandler off the UI thread and keeps any IOException.
 * onPostExecute, back on the UI thread, closes the dialog and acts only while the machine is still
 * in LOGGING_IN or CREATING_ACCOUNT. An AsyncTask can be executed only once, so each attempt needs
 * a new LoginTask.
 */
package org.fenrenex.android.login;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.io.IOException;

import org.fenrenex.android.R;
import org.fenrenex.android.play.GamePlayActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameProgressDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.LoginHandler;
import org.fenrenex.gamestore.client.StoreClient;

import security.principal.PrincipalImpl;

/**
 * Logs in or creates an account off the UI thread behind a progress dialog, then logs the account
 * manager in and fires LOGGED_IN, or shows the server's message and fires LOGIN_FAILED once it is
 * closed.
 */
public class LoginTask extends AsyncTask<Void, Void, PrincipalImpl>
{
	/**
	 * The name, password and e-mail typed last, kept to fill the login dialogs again; null while
	 * nothing was typed.
	 */
	public static String LAST_NAME;

	public static String LAST_PASSWORD;

	public static String LAST_EMAIL;

	private final PlayStateMachine stateMachine;

	private final LoginHandler handler;

	/**
	 * The details are set by start before execute, and read on the background thread.
	 */
	private AccountType type;

	private String name;

	private String password;

	private String token;

	private String email;

	private GameProgressDialog progressDialog;

	/**
	 * Set only when the handler throws IOException; it supplies the message of the failure dialog.
	 */
	private IOException error;

	public LoginTask(PlayStateMachine stateMachine, StoreClient store, LoginHandler handler)
	{
		this.stateMachine = stateMachine;
		this.handler = handler;
	}

	/**
	 * Must be called on the UI thread, since it builds the dialog and calls execute.
	 */
	public void start(AccountType type, String name, String password, String token, String email,
			String progressTitle, String progressMessage)
	{
		this.type = type;
		this.name = name;
		this.password = password;
		this.token = token;
		this.email = email;
		// The machine hears of the attempt before the dialog shows or the request goes out.
		stateMachine.fire(PlayEvent.LOGIN_SENT);
		progressDialog = new GameProgressDialog(stateMachine.getActivity());
		progressDialog.setTitleText(progressTitle);
		progressDialog.setMessage(progressMessage);
		progressDialog.setIndeterminate(true);
		// Not cancelable, so only the answer closes it.
		progressDialog.setCancelable(false);
		progressDialog.show();
		execute();
	}

	@Override
	protected PrincipalImpl doInBackground(Void... params)
	{
		try
		{
			return handler.login(type, name, password, token, email);
		}
		catch (IOException e)
		{
			error = e;
			return null;
		}
	}

	/**
	 * The answer counts only while the machine still waits for it.
	 */
	private boolean isWaiting()
	{
		return stateMachine.isInState(PlayState.LOGGING_IN)
				|| stateMachine.isInState(PlayState.CREATING_ACCOUNT);
	}

	@Override
	protected void onPostExecute(PrincipalImpl principal)
	{
		// The dialog is dismissed before the state check, so it never outlives the task, even when
		// the answer is ignored.
		progressDialog.dismiss();
		// For example, if the machine moved on while the request ran, the answer is dropped
		// without a message.
		if (!isWaiting())
		{
			return;
		}
		GamePlayActivity activity = stateMachine.getActivity();
		if (principal != null)
		{
			// The account manager holds the principal before LOGGED_IN fires, so the handlers of
			// that event see the account.
			activity.getGameApplication().getAccountManager().login(principal);
			stateMachine.fire(PlayEvent.LOGGED_IN);
		}
		else
		{
			GameAlertDialog dialog = new GameAlertDialog(activity, 1);
			dialog.setTitle(R.string.g4a_loginProgressTitle);
			dialog.setMessage(error.getMessage());
			dialog.setButtonTextRes(0, R.string.g4a_closeButton);
			// The machine goes on once the player has read the message and closed it.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
			{
				@Override
				public void onDismiss(DialogInterface closed)
				{
					// Checked again because the state may have changed while the message was open.
					if (isWaiting())
					{
						stateMachine.fire(PlayEvent.LOGIN_FAILED);
					}
				}
			});
			dialog.show();
		}
	}
}
