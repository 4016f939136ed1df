/*
 * Runs a short test of a first start. It switches ads to test mode, sets animation and delay
 * preferences, walks through help, settings and account creation, then waits for a game. The first
 * enabled robot then chooses seat 0's moves for MOVE_COUNT initiative rounds. initConfig must run
 * first, because the settings check and initActuator read the option group and definition it
 * stores; initActuator in turn needs the game that waitForGame waits for. Each move goes through
 * the application's actuator when there is one, and is submitted to the seat's session otherwise
 * or when actuation reports failure.
 */
package org.fenrenex.android.test;

import org.fenrenex.android.AdConfig;
import org.fenrenex.android.GameApplication;
import org.fenrenex.android.R;
import org.fenrenex.android.login.CreateAccountDialog;
import org.fenrenex.android.login.SelectLoginDialog;
import org.fenrenex.android.option.GamePreferences;
import org.fenrenex.android.view.HelpDialog;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveActuator;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.option.SingleVariantGroup;
import org.fenrenex.game.session.LookupKey;
import org.fenrenex.game.session.ModelRegistry;
import org.fenrenex.game.session.MoveSource;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.view.ViewFactory;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.android.option.GameSettingsDialog;

public class GenericPlayGameScenario extends TestScenario
{
   private GameDefinition config;
   private TableModel tableModel;
   private MoveActuator actuator;
   private OptionGroup optionManager;
   private ViewFactory robotFactory;

   /**
    * Counts initiative rounds, not moves: a round whose action is not MOVE still uses one, so five
    * rounds can yield fewer than five moves.
    */
   private static final int MOVE_COUNT = 5;

   private static final int SEAT = 0;

   private void handleGameSettingsDialog()
   {
      // With a null optionManager the instanceof test is false and the dialog is awaited, so
      // initConfig has to have run before this.
      if (!(optionManager instanceof SingleVariantGroup))
      {
         System.err.println("Waiting for GameSettingsDialog");
         waitForDialog(GameSettingsDialog.class);
         System.err.println("Pressing accept button");
         click(R.id.g4a_acceptButton);
      }
   }

   /**
    * Reads the current model, so it must follow waitForGame; the robot chosen is the first one the
    * registry enables for default options.
    */
   private void initActuator()
   {
      GameApplication application = getRunner().getApplication();
      GameModel<?, ?, ?> model = application.getModel();
      ModelRegistry<?> statistics = config.getRobotRegistry();
      GameOptions options = (GameOptions)(optionManager.createOptions());
      String firstEnabled = statistics.firstEnabled(options);
      robotFactory = statistics.getViewFactory(new LookupKey(firstEnabled));
      tableModel = model.getPublicModel().getTableModel();
      actuator = application.getActuator();
   }

   private void initConfig()
   {
      GameApplication application = getRunner().getApplication();
      config = application.getGameDefinition();
      optionManager = config.createOptions();
   }

   /**
    * Differs from TestScenario.createAccount(boolean) in three ways: a five-second pause comes
    * before the help screenshot, the option group decides whether the settings dialog is handled,
    * and no further screenshots are taken.
    */
   public void createAccount()
   {
      System.err.println("Waiting for HelpDialog");
      waitForDialog(HelpDialog.class);
      delay(5000);
      checkScreenshot("help");
      System.err.println("Pressing close button");
      click(R.id.g4a_closeButton);
      // In single variant mode, the game settings
      // dialog should never show up
      handleGameSettingsDialog();

      System.err.println("Waiting for SelectLoginDialog");
      waitForDialog(SelectLoginDialog.class);
      click(R.id.g4a_selectLoginNew);
      waitForDialog(CreateAccountDialog.class);
      enterText(R.id.g4a_createAccountName, "testplayer");
      enterText(R.id.g4a_createAccountPassword, "testpwd");
      enterText(R.id.g4a_createAccountEmail, "testplayer@example.org");
      click(R.id.g4a_createAccountAcceptTerms);
      click(R.id.g4a_createButton);

   }

   public void executeMove(GameMatch match, Move move)
   {
      System.err.println("AutoplayScenario, player 0 executing move: " + move);
      match.getSeat(SEAT).getSession().submitMove(move);
   }

   @Override
   public void run()
   {
      ScenarioRunner runner = getRunner();

      // A static field, so the setting applies to the whole process rather than to this scenario
      // alone.
      AdConfig.testMode = true;

      initConfig();

      // Set before account creation, so they are in force when the first game begins.
      GamePreferences preferences = getPreferences();
      preferences.setAnimationSpeed(9);
      preferences.setGameDelay(0);

      createAccount();
      waitForGame();
      initActuator();
      GameApplication application = getRunner().getApplication();
      // Fetched once, so every fallback submission goes to the match that was current at game
      // start.
      GameMatch match = application.getMatch();
      checkScreenshot("game-start");
      for (int i = 0; i < MOVE_COUNT; i++)
      {
         System.err.println("waiting for initiative");
         GameAction action = waitForInitiative();
         if (action == GameAction.MOVE)
         {
            GameModel model = application.getModel();
            // A fresh robot is made for every move, built on the model current at that moment, so
            // a new game within the loop is picked up.
            MoveSource robot = (MoveSource)robotFactory.createView(
               model,
               SEAT,
               tableModel.getPlayerInfo(SEAT));
            Move move = robot.nextMove();

            if (actuator == null)
            {
               executeMove(match, move);
            }
            else
            {
               System.err.println("actuating move: " + move);
               // Each actuated move is preceded by the runner's idleWait with 200, while the
               // direct-submit path goes on at once.
               getRunner().idleWait(200);
               System.err.println("executor settled!");
               MoveResult result = move.execute(SEAT, actuator);
               // A null result is taken as success; only a reported failure leads to direct
               // submission.
               if ((result != null) && !result.isSucceeded())
               {
                  executeMove(match, move);
               }
            }
         }
      }
   }

}
