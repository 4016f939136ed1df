/*
 * Lets a robot play seat 0 until stopped. run waits for the game, picks the first enabled robot
 * from the definition's registry, then loops on waitForInitiative and posts makeMove to a Handler
 * for each MOVE action. makeMove runs on the handler's thread and asks the robot for a move. It
 * applies the move through the application's actuator, or submits it to the seat's session when
 * there is no actuator or actuation reports failure. The volatile running flag is the only link
 * between stop and the loop, and end-of-game dialogs auto-dismiss while it runs.
 */
package org.fenrenex.android.test;

import android.os.Handler;

import org.fenrenex.android.GameApplication;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveActuator;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.match.GameMatch;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.option.GameOptions;
import org.fenrenex.game.option.OptionGroup;
import org.fenrenex.game.session.LookupKey;
import org.fenrenex.game.session.ModelRegistry;
import org.fenrenex.game.session.MoveSource;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.game.test.GameAction;
import org.fenrenex.game.view.ViewFactory;
import org.fenrenex.game.definition.GameDefinition;
import org.fenrenex.android.duplicate.EndGameDialog;

public class AutoplayScenario extends TestScenario
{
   private static final int SEAT = 0;

   /**
    * Created with the scenario, so by Android's no-argument Handler it posts to the looper of the
    * constructing thread; makeMove therefore runs there, not on the thread executing run.
    */
   private final Handler handler = new Handler();

   private GameApplication application;
   private GameModel model;
   private MoveActuator actuator;
   private MoveSource robot;
   private ViewFactory robotFactory;
   private TableModel tableModel;

   /**
    * Volatile because stop, called from another thread, clears it while run keeps reading it.
    */
   private volatile boolean running;

   /**
    * Needs a game to exist, since it reads the application's model; the robot factory is chosen
    * for default options built from a fresh option group.
    */
   private void init()
   {
      application = getRunner().getApplication();
      GameDefinition config = application.getGameDefinition();
      OptionGroup optionManager = config.createOptions();
      model = application.getModel();
      ModelRegistry<?> statistics = config.getRobotRegistry();
      GameOptions options = (GameOptions)optionManager.createOptions();
      String firstEnabled = statistics.firstEnabled(options);
      robotFactory = statistics.getViewFactory(new LookupKey(firstEnabled));
      tableModel = model.getPublicModel().getTableModel();
      actuator = application.getActuator();
   }

   private void makeMove()
   {
      if (getRunner().isIdle())
      {
         // A different model object means a new game has started, so the cached robot and table
         // model belong to the old one and are replaced.
         if (model != application.getModel())
         {
            robot = null;
            model = application.getModel();
            tableModel = model.getPublicModel().getTableModel();
         }

         // Created lazily, so each new model gets a robot bound to it and to seat 0's player info.
         if (robot == null)
         {
            robot = (MoveSource)robotFactory.createView(model, SEAT, tableModel.getPlayerInfo(SEAT));
         }

         Move move = robot.nextMove();
         System.err.println("my initiative: " + model + "\nmove: " + move);

         if (actuator == null)
         {
            executeMove(application.getMatch(), move);
         }
         else
         {
            System.err.println("actuating move: " + move);
            // A null result counts as success; only a result that reports failure falls back to
            // submitting the move directly.
            MoveResult result = move.execute(SEAT, actuator);
            if ((result != null) && !result.isSucceeded())
            {
               executeMove(application.getMatch(), move);
            }
         }
      }
      else
      {
         // Runner is busy: try again later
         handler.postDelayed(new Runnable()
         {
            @Override
            public void run()
            {
               makeMove();
            }
         }, 200);
      }
   }

   public void executeMove(GameMatch match, Move move)
   {
      System.err.println("AutoplayScenario, player 0 executing move: " + move);
      match.getSeat(0).getSession().submitMove(move);
   }

   @Override
   public void run()
   {
      running = true;
      robot = null;
      // init reads the model of the game, so the scenario waits for one first.
      waitForGame();
      init();
      // Auto-dismiss keeps end-of-game dialogs from blocking the loop across games; both the end
      // of the loop and stop turn it off again.
      EndGameDialog.setAutoDismiss(true);
      while (running)
      {
         System.err.println("waiting for initiative");
         GameAction action = waitForInitiative();
         // Other actions are ignored, and the loop simply waits for the next one.
         if (action == GameAction.MOVE)
         {
            handler.post(new Runnable()
            {
               @Override
               public void run()
               {
                  makeMove();
               }
            });
         }
      }
      EndGameDialog.setAutoDismiss(false);
   }

   @Override
   public void stop()
   {
      EndGameDialog.setAutoDismiss(false);
      // The loop sees this only after its current waitForInitiative returns.
      running = false;
   }
}
