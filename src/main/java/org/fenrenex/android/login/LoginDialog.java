/*
 * Logs in with an existing account by taking a name and password and handing them to a LoginTask
 * using the store's login handler. Saved accounts from the application's account manager prefill
 * the fields. The select button offers them in a picker, and long-pressing it removes one.
 * Remembered entries live in LoginTask's static LAST_NAME and LAST_PASSWORD, shared with
 * CreateAccountDialog. The login button acts only in the LOGIN_EXISTING state, and canceling fires
 * LOGIN_CANCELLED only in that state.
 */
package org.fenrenex.android.login;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import java.util.List;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.gamestore.client.AccountManager;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.StoreClient;

/**
 * Dialog for logging in with an existing account
 */
public class LoginDialog extends GameDialog implements View.OnClickListener, View.OnLongClickListener, DialogInterface.OnCancelListener {

	private final StoreClient store;

	private final PlayStateMachine playController;

	private final EditText nameField;

	private final EditText passwordField;

	private final ImageButton accountSelectButton;
	
	private final Button loginButton;

	private final Button cancelButton;

	private final AccountManager savedAccounts;
	
	/**
	 * Holds the last error alert or account picker opened from this dialog, so onStop can dismiss
	 * it.
	 */
	private Dialog dialog;
	
	public LoginDialog(FenreNexActivity activity, final PlayStateMachine playController, final StoreClient store) {
		super(activity, android.R.style.Theme_Panel);
		this.playController = playController;
		this.store = store;

		setContentView(R.layout.g4a_login_existing);

		nameField = (EditText) findViewById(R.id.g4a_loginExistingName);
		passwordField = (EditText) findViewById(R.id.g4a_loginExistingPassword);
		accountSelectButton = (ImageButton) findViewById(R.id.g4a_selectAccount);
		loginButton = (Button) findViewById(R.id.g4a_loginButton);
		cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

		accountSelectButton.setOnClickListener(this);
		accountSelectButton.setOnLongClickListener(this);
		
		loginButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() });
		passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

		savedAccounts = activity.getGameApplication().getAccountManager();
		
		// With no remembered name, the fields are filled only when exactly one account is saved,
		// using its stored password; otherwise the remembered name and any remembered password are
		// used.
		if (LoginTask.LAST_NAME == null) {
			List<String> accounts = savedAccounts.listAccounts();
			if (accounts.size() == 1) {
				String name = accounts.get(0);
				nameField.setText(name);
				passwordField.setText(savedAccounts.loadPassword(name));
			}	
		} else {
			nameField.setText(LoginTask.LAST_NAME);
		
			if (LoginTask.LAST_PASSWORD != null)
				passwordField.setText(LoginTask.LAST_PASSWORD);
		}
				
		// The picker button is hidden but keeps its layout space when no accounts are saved.
		if (savedAccounts.listAccounts().isEmpty()) {
			accountSelectButton.setVisibility(View.INVISIBLE);
		}

		setOnCancelListener(this);
	}

	private void showError(String message) {
		AlertDialog.Builder dlg = new AlertDialog.Builder(getContext());
		dlg.setTitle(R.string.g4a_loginExistingError);
		dlg.setMessage(message);
		dlg.setPositiveButton(R.string.g4a_acceptButton, null);
		dialog = dlg.show();
	}

	private void startLogin(String name, String password) {
		// This uses dismiss rather than cancel, so LOGIN_CANCELLED is not fired when the login
		// starts.
		dismiss();
		
		Resources res = getContext().getResources();
		String title = res.getString(R.string.g4a_loginProgressTitle);
		String message = res.getString(R.string.g4a_loginProgressMessage, name);

		new LoginTask(playController, store, store.getLoginHandler()).start(AccountType.FENRENEX,
				name, password, null, "", title, message);
	}

	public void onCancel(DialogInterface dialog) {
		playController.fireIfInState(PlayState.LOGIN_EXISTING, PlayEvent.LOGIN_CANCELLED);
	}

	public void onClick(View v) {
		if (v == accountSelectButton) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// The list is read once and captured, so the index which maps to the same names that
			// were shown.
			final List<String> accounts = savedAccounts.listAccounts();
			builder.setItems(accounts.toArray(new String[accounts.size()]), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					selectAccount(accounts.get(which));
				}
			});
			dialog = builder.show();
		} else if (v == loginButton) {
			if (playController.isInState(PlayState.LOGIN_EXISTING)) {
				String name = nameField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();
				
				// The values are saved before validation so the entries survive an error;
				// LAST_EMAIL is left as it was.
				LoginTask.LAST_NAME = name;
				LoginTask.LAST_PASSWORD = password;

				Resources res = getContext().getResources();
				
				// Uses the same name and password limits and messages as account creation, checked
				// in order with only the first failure shown, but with no too-easy or email
				// checks.
				if (name.equals("")) {
					showError(res.getString(R.string.g4a_createAccountMissingName));
				} else if (name.length() < 4 || name.length() > 256) {
					showError(res.getString(R.string.g4a_createAccountNameLength, 4, 256));
				} else if (password.equals("")) {
					showError(res.getString(R.string.g4a_createAccountMissingPassword));
				} else if (password.length() < 5 || password.length() > 16) {
					showError(res.getString(R.string.g4a_createAccountPasswordLength, 5, 16));
				} else {
					startLogin(name, password);
				}
			}
		} else if (v == cancelButton) {
			cancel();
		}
	}

	/**
	 * Offers to forget the saved account whose name exactly matches the untrimmed field text. A
	 * long press on the button always returns true, so it counts as handled even when nothing
	 * matches.
	 */
	public boolean onLongClick(View v) {
		if (v == accountSelectButton) {
			final String name = nameField.getText().toString();
			if (savedAccounts.listAccounts().contains(name)) {
				GameAlertDialog dialog = new GameAlertDialog(getGameActivity(), 2);
				Context context = getContext();
				Resources res = context.getResources();
				dialog.setTitle(R.string.g4a_unregisterTitle);
				dialog.setMessage(res.getString(R.string.g4a_unregisterMessage, name));
				dialog.setButtonTextRes(0, R.string.g4a_unregisterButton);
				dialog.setButtonTextRes(1, R.string.g4a_cancelButton);
				dialog.setOnButtonClickListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 is the unregister button set above, and either button closes the
						// alert.
						if (which == 0) {
							forgetAccount(name);
						}
						dialog.dismiss();
					}
				});
				dialog.show();
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onStop() {
		// Closes the last error alert or account picker if it is still showing before this dialog
		// stops.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		super.onStop();
	}

	void selectAccount(String name) {
		String password = savedAccounts.loadPassword(name);
		
		nameField.setText(name);
		passwordField.setText(password);
	}

	/**
	 * Removes the stored entry and clears both fields without touching LoginTask's remembered
	 * values.
	 */
	void forgetAccount(String name) {
		savedAccounts.removeAccount(name);
		nameField.setText("");
		passwordField.setText("");
	}
}
