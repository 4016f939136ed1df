package org.fenrenex.android.test;

import org.fenrenex.android.R;
import org.fenrenex.android.login.SelectLoginDialog;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.android.view.HintDialog;
import org.fenrenex.game.option.SingleVariantGroup;

/**
 * Walks the first-start flow: help, game settings, login choice, account creation and the first
 * question of the game. It takes a screenshot checkpoint at each dialog.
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
      // A game of a single variant shows no settings dialog, as GenericPlayGameScenario knows.
      if (!(getRunner().getApplication().getOptionGroup() instanceof SingleVariantGroup))
      {
         waitForDialog(GameSettingsDialog.class);
         click(R.id.g4a_acceptButton);
      }
      waitForDialog(SelectLoginDialog.class);

      checkScreenshot("select-login");

      click(R.id.g4a_selectLoginNew);
      waitForDialog(CreateAccountDialog.class);

      enterText(R.id.g4a_createAccountName, "testplayer");
      enterText(R.id.g4a_createAccountPassword, "testpwd");
      enterText(R.id.g4a_createAccountEmail, "testplayer@example.org");
      click(R.id.g4a_createAccountAcceptTerms);

      checkScreenshot("create-account");

      click(R.id.g4a_createButton);

      // A Euchre deal asks first to order up the turned card or pass; a suit is named only after
      // all passed it.
      System.err.println("waiting for order up");
      waitForDialog(HintDialog.class);
      checkScreenshot("order-up");

      answerQuestion(1);

      // The scenario ends only after the question has closed.
      waitForDialogDismiss();
   }
}
