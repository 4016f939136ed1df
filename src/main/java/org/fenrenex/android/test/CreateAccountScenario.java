package org.fenrenex.android.test;

import org.fenrenex.android.R;
import org.fenrenex.android.card.SelectSuitDialog;
import org.fenrenex.android.login.SelectLoginDialog;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.HelpDialog;

/**
 * Walks the first-start flow: help, game settings, login choice, account creation and suit
 * selection. It takes a screenshot checkpoint at each dialog.
 */
public class CreateAccountScenario extends TestScenario
{
   @Override
   public void run()
   {
      waitForDialog(HelpDialog.class);
      checkScreenshot("help");
      int closeButton = R.id.g4a_closeButton;
      waitForView(closeButton);
      click(closeButton);
      waitForDialog(GameSettingsDialog.class);
      click(R.id.g4a_acceptButton);
      waitForDialog(SelectLoginDialog.class);

      checkScreenshot("select-login");

      click(R.id.g4a_selectLoginNew);
      waitForDialog(CreateAccountDialog.class);

      enterText(R.id.g4a_createAccountName, "testplayer");
      enterText(R.id.g4a_createAccountPassword, "testpwd");

      checkScreenshot("create-account");

      click(R.id.g4a_createButton);

      System.err.println("waiting for SelectSuit");
      waitForDialog(SelectSuitDialog.class);
      checkScreenshot("select-suit");

      click(R.id.g4a_selectSpadesButton);

      // The scenario ends only after the suit dialog has closed.
      waitForDialogDismiss();
   }
}
