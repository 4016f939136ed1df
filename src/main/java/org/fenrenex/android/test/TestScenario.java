/*
 * Base for scripted UI scenarios: a subclass writes run as a sequence of waits, clicks, text
 * entries and screenshot checkpoints. Each helper here delegates to the ScenarioRunner given
 * through setRunner, most of them logging at INFO first. setRunner has to be called before any
 * helper, because they all dereference the runner field. Game-level helpers reach the test
 * player's ScenarioDriver and read the next GameAction, with waitMove and
 * waitForInitiative(GameAction) turning an unexpected action into an AssertionError. A shared
 * createAccount walks the first-start dialogs, and stop throws unless a subclass overrides it.
 */
package org.fenrenex.android.test;

import android.graphics.Point;
import android.view.View;

import org.fenrenex.android.R;
import org.fenrenex.android.activity.FenreNexActivity;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.login.SelectLoginDialog;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.option.GameSettingsDialog;
import org.fenrenex.android.view.GameDialog;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.node.ListenableNode;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.test.ScenarioDriver;
import org.fenrenex.game.view.GameView;
import org.fenrenex.logging.LogLevel;
import org.fenrenex.logging.Logger;

public abstract class TestScenario implements Runnable
{
   /**
    * Named after the concrete subclass through getClass, so messages show which scenario produced
    * them.
    */
   private final Logger log = Logger.getLogger(getClass());

   private ScenarioRunner runner;

   public TestScenario()
   {
      // Setting INFO here makes the isEnabled(LogLevel.INFO) guards below pass, so each step is
      // logged.
      log.setLevel(LogLevel.INFO);
   }

   /**
    * Answers a question that is displayed in a selection dialog.
    * 
    * @param index index of the item to choose
    */
   protected void answerQuestion(int index)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Answer question, index: " + index);
      }

      // The index goes straight to the runner, which picks that item of the selection dialog on
      // screen.
      runner.chooseDialogItem(index);
   }

   /**
    * Cancels the current dialog.
    */
   public void cancelDialog()
   {
      runner.cancelDialog();
   }

   /**
    * Checks the current screen at a named screenshot checkpoint.
    * @param id id of the checkpoint
    */
   protected void checkScreenshot(String id)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Check screenshot: " + id);
      }

      runner.checkpoint(id);
   }

   protected void click(int viewId)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for: " + viewId + " to click it");
      }

      // Waiting for the view first keeps the click from being sent before the view is there to
      // take it.
      waitForView(viewId);

      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Click: " + viewId);
      }

      runner.clickViewById(viewId);
   }

   /**
    * The point goes to the runner's tap together with the view; nothing is awaited first, so the
    * view must already be shown.
    */
   protected void click(View view, Point p)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Click at " + p + " in " + view);
      }

      runner.tap(view, p);
   }

   /**
    * The flag only decides whether the game settings dialog is awaited and accepted; the help,
    * select-login and create-account checkpoints are taken in every case.
    */
   public void createAccount(boolean onlyOnNewAccount)
   {
      System.err.println("Waiting for HelpDialog");
      waitForDialog(HelpDialog.class);
      checkScreenshot("help");
      System.err.println("Pressing close button");
      click(R.id.g4a_closeButton);

      if (onlyOnNewAccount)
      {
         System.err.println("Waiting for GameSettingsDialog");
         waitForDialog(GameSettingsDialog.class);
         System.err.println("Pressing accept button");
         click(R.id.g4a_acceptButton);
      }

      System.err.println("Waiting for SelectLoginDialog");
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
   }

   /**
    * Sleeps for a given amount of time
    * 
    * @param millis time to sleep in milliseconds
    */
   protected void delay(long millis)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("delay for " + millis + " ms.");
      }

      try
      {
         // An interrupt ends the sleep early and the method returns normally, so a delay can be
         // shorter than asked.
         Thread.sleep(millis);
      }
      catch (InterruptedException e)
      {
         // Ignore
      }
   }

   protected void enterText(int viewId, String text)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Enter text: " + text + " in " + viewId);
      }

      runner.setText(viewId, text);
   }

   protected GameMatch getGameRunner()
   {
      return runner.getGame();
   }

   /**
    * Returns the current game model
    * 
    * @return the game model of the test player
    */
   protected GameModel<?,?,?> getModel()
   {
      // Goes through the test player's driver, so call it after waitForGame has returned one.
      return getPlayer().getModel();
   }

   /**
    * Retrieves the driver for the test player
    * 
    * @return test driver
    */
   protected ScenarioDriver getPlayer()
   {
      return runner.getTestPlayer();
   }

   protected GamePreferences getPreferences()
   {
      return runner.getApplication().getPreferences();
   }

   /**
    * Returns the underlying scenario runner
    * 
    * @return the scenario runner
    */
   protected ScenarioRunner getRunner()
   {
      return runner;
   }

   protected GameView getViewer()
   {
      return runner.getGameView();
   }

   public void openMenu()
   {
      runner.openOptionsMenu();
   }

   public void selectMenuItem(int itemId)
   {
      runner.performMenuAction(itemId);
   }

   public void setProgress(int seekBarId, int progress)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Set progress: " + progress + " in " + seekBarId);
      }

      runner.setSeekBarProgress(seekBarId, progress);
   }

   public void setRunner(ScenarioRunner activity)
   {
      this.runner = activity;
   }

   public void stop()
   {
      // Scenarios that can be halted, such as AutoplayScenario, override this.
      throw new UnsupportedOperationException();
   }

   /**
    * A drag gesture is built as touchDown, any number of touchMove calls, then touchUp, each
    * mapped to the runner's pressDown, dragTo and releaseUp on the same view.
    */
   protected void touchDown(View view, Point p)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("touch down at " + p + " in " + view);
      }

      runner.pressDown(view, p);
   }

   protected void touchMove(View view, Point p)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("touch move at " + p + " in " + view);
      }

      runner.dragTo(view, p);
   }

   protected void touchUp(View view, Point p)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("touch up at " + p + " in " + view);
      }

      runner.releaseUp(view, p);
   }

   public void waitForActivity(Class<? extends FenreNexActivity> activity)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for activity: " + activity);
      }

      runner.waitForActivity(activity);
   }

   protected void waitForDialog(Class<? extends GameDialog> dialogClass)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for dialog: " + dialogClass.getName());
      }

      runner.waitForDialog(dialogClass);
   }

   protected void waitForDialogDismiss()
   {
      log.info("Waiting for dialog dismiss");
      runner.waitForNoDialog();
   }

   protected ScenarioDriver waitForGame()
   {
      log.info("wait for game");
      return runner.waitForTestPlayer();
   }

   protected GameAction waitForInitiative()
   {
      log.info("wait for initiative");
      // Returns whatever action the runner reports, without checking it against any expectation.
      return runner.getAction();
   }

   protected void waitForQuestion(ListenableNode question)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for dialog with question: " + question.getName());
      }

      // The runner matches the dialog by its question node rather than by dialog class.
      runner.waitForDialogModel(question);
   }

   protected void waitForView(int viewId)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for view: " + viewId);
      }

      runner.waitForEnabledView(viewId);
   }

   /**
    * Only a RESUME first action does anything: the driver advances and the next action must be
    * MOVE, else waitForInitiative(GameAction) throws. Any other first action, MOVE included,
    * returns with nothing done.
    */
   protected void waitMove()
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Wait for move");
      }

      ScenarioDriver player = getPlayer();

      GameAction action = waitForInitiative();
      if (action == GameAction.RESUME)
      {
         player.advance();
         waitForInitiative(GameAction.MOVE);
      }

   }

   /**
    * Waits until the player has initiative and checks the action against a
    * given expected action.
    * 
    * @param expectedAction expected game action
    */
   protected void waitForInitiative(GameAction expectedAction)
   {
      GameAction action = runner.getAction();
      // Enum constants compare by identity; a mismatch such as getting RESUME when MOVE is
      // expected throws AssertionError with the message "RESUME != MOVE".
      if (action != expectedAction)
      {
         throw new AssertionError(action+" != "+expectedAction);
      }
   }

   /**
    * Like waitForDialog(Class), but the runner looks for the dialog at the given seat; the log
    * message names only the seat.
    */
   protected void waitForDialog(Class<? extends GameDialog> dialogClass, int seat)
   {
      if (log.isEnabled(LogLevel.INFO))
      {
         log.info("Waiting for dialog: " + seat);
      }

      runner.waitForDialogAt(dialogClass, seat);
   }
}
