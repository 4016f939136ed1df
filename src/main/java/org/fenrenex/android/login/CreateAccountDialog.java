/*
 * Collects a name, password and email plus terms acceptance for a new account, then hands them to
 * a LoginTask using the store's create-account handler. Fields start from LoginTask's static
 * LAST_NAME, LAST_PASSWORD and LAST_EMAIL. The create button overwrites these before validating,
 * so entries survive an error or a reopened dialog and are shared with LoginDialog. The create
 * button acts only while the state machine is in CREATE_ACCOUNT, and canceling fires
 * CREATE_CANCELLED only in that state.
 */
package org.fenrenex.android.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.text.InputFilter;
import android.text.LoginFilter;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.play.PlayEvent;
import org.fenrenex.android.play.PlayState;
import org.fenrenex.android.play.PlayStateMachine;
import org.fenrenex.android.view.GameAlertDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.gamestore.client.AccountType;
import org.fenrenex.gamestore.client.StoreClient;

/**
 * Dialog for creating new accounts
 */
public class CreateAccountDialog extends GameDialog implements
		View.OnClickListener, DialogInterface.OnCancelListener {

	private final StoreClient store;

	private final PlayStateMachine playController;

	private final EditText nameField;

	private final EditText passwordField;

	private final EditText emailField;

	private final CheckBox acceptTermsBox;

	private final TextView acceptTermsLabel;

	private final Button createButton;

	private final Button cancelButton;

	private Dialog dialog;

	public CreateAccountDialog(FenreNexActivity activity,
			final PlayStateMachine playController, final StoreClient store) {
		super(activity, android.R.style.Theme_Panel);
		this.playController = playController;
		this.store = store;

		setContentView(R.layout.g4a_create_account);

		nameField = (EditText) findViewById(R.id.g4a_createAccountName);
		passwordField = (EditText) findViewById(R.id.g4a_createAccountPassword);
		emailField = (EditText) findViewById(R.id.g4a_createAccountEmail);
		acceptTermsBox = (CheckBox) findViewById(R.id.g4a_createAccountAcceptTerms);
		acceptTermsLabel = (TextView) findViewById(R.id.g4a_createAccountAcceptTermsLabel);
		acceptTermsLabel.setOnClickListener(this);
		createButton = (Button) findViewById(R.id.g4a_createButton);
		cancelButton = (Button) findViewById(R.id.g4a_cancelButton);

		createButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		// The generic username filter is extended to also reject '@', so that character is dropped
		// as it is typed.
		nameField.setFilters(new InputFilter[] { new LoginFilter.UsernameFilterGeneric() {
			@Override
			public boolean isAllowed(char c) {
				if (c == '@')
					return false;
				return super.isAllowed(c);
			}
		} });
		passwordField.setFilters(new InputFilter[] { new LoginFilter.PasswordFilterGMail() });

		if (LoginTask.LAST_NAME != null)
			nameField.setText(LoginTask.LAST_NAME);

		if (LoginTask.LAST_PASSWORD != null)
			passwordField.setText(LoginTask.LAST_PASSWORD);

		if (LoginTask.LAST_EMAIL != null)
			emailField.setText(LoginTask.LAST_EMAIL);
		else {
			String email = findAccountEmail();
			emailField.setText(email);
		}

		setOnCancelListener(this);
	}

	private void showError(String message) {
		GameAlertDialog dialog = new GameAlertDialog(getGameActivity(), 1);
		dialog.setTitle(R.string.g4a_createAccountError);
		dialog.setMessage(message);
		dialog.setButtonTextRes(0, R.string.g4a_closeButton);
		dialog.show();
	}

	/**
	 * Reaches the platform account manager through reflection by calling
	 * AccountManager.get(context).getAccounts() and reading each account's public name field. It
	 * returns the first name containing '@'. Any exception, such as a missing GET_ACCOUNTS
	 * permission, is reported on standard error and yields the empty string, as does finding no
	 * match.
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String findAccountEmail() {
		try {
			Class cls = Class.forName("android.accounts.AccountManager");
			Method mth = cls.getMethod("get", Context.class);
			Object accountManager = mth.invoke(null, getContext());
			Method method = accountManager.getClass()
					.getMethod("getAccounts");
			Object returnVal = method.invoke(accountManager);
			if (returnVal != null) {
				int N = Array.getLength(returnVal);
				for (int i = 0; i < N; ++i) {
					Object accountObject = Array.get(returnVal, i);
					java.lang.reflect.Field fld = accountObject.getClass()
							.getField("name");
					String name = (String) fld.get(accountObject);
					if (name.contains("@"))
						return name;
				}
			}
		} catch (Exception e) {
			System.err
					.println("Warning: could not get email account, maybe permission GET_ACCOUNTS is missing?");
		}
		return "";
	}

	/**
	 * Rejects a password equal to the name or that is a prefix of either fixed sequence; e.g.
	 * "12345" and "abcdefg" are rejected and "12346" is not. Only passwords of 5 to 16 characters
	 * reach this check, so matching prefixes are 5 to 9 or 10 characters long.
	 */
	private boolean isPasswordTooEasy(String name, String password) {
		if (name.equals(password))
			return true;
		if ("123456789".startsWith(password))
			return true;
		if ("abcdefghij".startsWith(password))
			return true;
		return false;
	}

	private void showTerms() {
		HelpDialog dialog = HelpDialog.createTipWithMessage(getGameActivity(),
				R.string.g4a_termsTitle, "terms");
		dialog.show();
	}

	/**
	 * Runs for the cancel button as well as for back, and fires only if the state machine is still
	 * in CREATE_ACCOUNT.
	 */
	public void onCancel(DialogInterface dialog) {
		playController.fireIfInState(PlayState.CREATE_ACCOUNT,
				PlayEvent.CREATE_CANCELLED);
	}

	public void onClick(View v) {
		if (v == acceptTermsLabel) {
			showTerms();
		} else if (v == createButton) {
			// Clicks are ignored unless the state machine is in CREATE_ACCOUNT.
			if (playController.isInState(PlayState.CREATE_ACCOUNT)) {
				String name = nameField.getText().toString().trim();
				String password = passwordField.getText().toString().trim();
				String email = emailField.getText().toString().trim();

				// The trimmed values are stored before validation, so a failed attempt keeps the
				// entries for the next dialog.
				LoginTask.LAST_NAME = name;
				LoginTask.LAST_PASSWORD = password;
				LoginTask.LAST_EMAIL = email;

				Resources res = getContext().getResources();

				// Checks run in a fixed order and stop at the first failure with one error dialog:
				// name empty, name 4 to 256 characters, password empty, password 5 to 16
				// characters, too easy, email empty, email without '@', terms unchecked.
				if (name.equals("")) {
					showError(res
							.getString(R.string.g4a_createAccountMissingName));
					return;
				}
				if (name.length() < 4 || name.length() > 256) {
					showError(res
							.getString(R.string.g4a_createAccountNameLength,
									4, 256));
					return;
				}

				if (password.equals("")) {
					showError(res
							.getString(R.string.g4a_createAccountMissingPassword));
					return;
				}
				if (password.length() < 5 || password.length() > 16) {
					showError(res.getString(
							R.string.g4a_createAccountPasswordLength, 5, 16));
					return;
				}
				{
					if (isPasswordTooEasy(name, password)) {
						showError(res
								.getString(R.string.g4a_createAccountPasswordTooEasy));
						return;
					}
				}

				if (email.equals("")) {
					showError(res
							.getString(R.string.g4a_createAccountMissingEmail));
					return;
				}
				if (!email.contains("@")) {
					showError(res.getString(
							R.string.g4a_createAccountInvalidEmail, email));
					return;
				}
				if (!acceptTermsBox.isChecked()) {
					showError(res
							.getString(R.string.g4a_createAccountTermsUnchecked));
					return;
				}

				// This uses dismiss rather than cancel, so the cancel listener does not fire
				// CREATE_CANCELLED when the account request starts.
				dismiss();

				String title = res
						.getString(R.string.g4a_createAccountProgressTitle);
				String message = res.getString(
						R.string.g4a_createAccountProgressMessage, name);

				new LoginTask(playController, store, store.getCreateAccountHandler())
						.start(AccountType.FENRENEX, name, password, null,
								email, title, message);
			}
		} else if (v == cancelButton) {
			cancel();
		}
	}

	@Override
	protected void onStop() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}

		super.onStop();
	}
}
