/*
 * Runs a game on the server by walking the model's public stage through Stage.next, announcing
 * each START and END to the stage listener. It reconciles that stage with the target stage the
 * game processor requests, where any target other than DONE counts as a request. runStages ends
 * stages back to the requested one, advances its counter and re-enters stages, repeating until no
 * request remains. Play starts once every seat is filled. Moves are accepted only in MOVE: each is
 * checked, applied by the processor, recorded, and then followed by runStages.
 */
package org.fenrenex.game.controller.server;

import org.fenrenex.game.GameProcessor;
import org.fenrenex.game.MoveSource;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageCounter;
import org.fenrenex.game.lifecycle.StageCounterImpl;
import org.fenrenex.game.lifecycle.StageTransition;
import org.fenrenex.game.lifecycle.Transition;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.move.PlayerMove;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.game.table.TableModel;
import org.fenrenex.util.RandomGenerator;

/**
 * Controls the execution of a game for a server.
 */
public class BaseServerController
    <G extends GameProcessor<M>, M extends GameModel<?, ?, ?>>
    implements ServerController {

    /**
     * The game processor mutating the model.
     */
    private final G game;
    
    private final M model;
    
    /**
     * Number of players required to play the game.
     */
    private final int playerCount;

    public BaseServerController(G game) {
        this.game = game;
        this.model = game.getModel();
        this.playerCount = model.getPlayerCount();
    }

    private void applyTransition(Transition transition) {
        PublicModel publicModel = model.getPublicModel();
        Stage stage = model.getStage();
        // The stage listener hears of the transition before any generator sync or model clearing
        // below.
        publicModel.getStageListener().onStageTransition(StageTransition.of(stage, transition));

        if (transition == Transition.END) {
            // Ending a MOVE stage syncs every seat's generator with syncMinor, and ending GAME
            // clears the models.
            if (stage == Stage.MOVE) {
                // Sync minor stage's random generators.
                int playerCount = model.getPlayerCount();
                for (int i = 0; i < playerCount; i++) {
                    PrivateModel privateModel = model.getPrivateModel(i);
                    privateModel.getRandomGenerator().syncMinor();
                }
            }
            if (stage == Stage.GAME) {
                model.clearModels();
            }
        }
    }

    /**
     * Gives the model a fresh stage counter, passes the root seed to the hidden model's generator
     * and seed i to seat i's private generator, matching GameSeed's layout.
     */
    public static void seedRandomness(GameModel<?, ?, ?> model, GameSeed seed) {
        model.getPublicModel().setStageCounter(new StageCounterImpl());
        model.getHiddenModel().setRandomGenerator(new RandomGenerator(seed.getRootSeed()));
        int playerCount = model.getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            PrivateModel pm = model.getPrivateModel(i);
            pm.setRandomGenerator(new RandomGenerator(seed.getSeed(i)));
        }
    }

    private boolean allSeated() {
        TableModel table = model.getPublicModel().getTableModel();
        for (int i = 0; i < playerCount; i++) {
            PlayerInfo info = table.getPlayerInfo(i);
            if (info == null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void update() {
        PublicModel publicModel = model.getPublicModel();
        
        // A TURN stage is advanced on every update, which raises the turn count and re-enters
        // stages from TURN.
        if (model.getStage() == Stage.TURN) {
            advanceStage();
        }

        // Activation follows seat occupancy: an empty seat deactivates the game, and filling the
        // last seat activates it.
        if (publicModel.isActive()) {
            if (!allSeated()) {
                deactivate(publicModel);
            }
        } else {
            if (allSeated()) {
                activate(publicModel);
            }
        }
        
        onComplete();
    }

    public M getModel() {
        return model;
    }

    protected void activate(PublicModel publicModel) {
        publicModel.setActive(true);
        publicModel.getMoveListener().activate();

        // Only the first activation, while the stage is NONE, enters stages; later reactivations
        // just turn the move listener back on.
        if (publicModel.getStage() == Stage.NONE) {
            // We're starting this up.
            publicModel.setStage(Stage.SESSION);

            enterStages();
            
            // runStages is needed only if a START handler already requested a stage.
            if (model.getTargetStage()!= Stage.DONE) {
                runStages(); 
            }
        }
    }

    protected void unwindStages() {

        // The current stage is always ended, even when no stage was requested.
        this.applyTransition(Transition.END);

        Stage controllerStage = game.getStage();
        PublicModel pm = model.getPublicModel();
        Stage publicStage = pm.getStage();

        // Step back while the public stage lies beyond the controller's stage.
        while (controllerStage.compareTo(publicStage) < 0) {
            // The controller's stage is re-read after each END, since END handlers may request a
            // different stage.
            publicStage = publicStage.previous();
            pm.setStage(publicStage);
            applyTransition(Transition.END);
            controllerStage = game.getStage();
        }
        
        // Clears the request so runStages can tell whether a new one arrives while stages are
        // re-entered.
        game.markDone();
    }

    @Override
    public void dispose() {
        game.dispose();
    }

    protected void deactivate(PublicModel publicModel) {
        // Game gets deactivated.
        publicModel.setActive(false);
        publicModel.getMoveListener().deactivate();
    }

    @Override
    public int findSeat(PlayerInfo player, PlayerOptions options) {
        return game.findSeat(player, options);
    }

    @Override
    public void startSession() {
        game.startSession();
    }

    /**
     * Hook called at the end of update and while running stages.
     */
    protected void onComplete() {
    }

    protected void recordMove(PlayerMove move) {
        model.getPrivateModel(move.getSeat()).getMoveListener().onMove(move);
    }

    public G getGame() {
        return game;
    }
    
    public int getPlayerCount() {
        return playerCount;
    }
    
    protected void onMoveRejected(int seat, Move move, MoveResult result) {
        System.err.println("warning, move " + move + " failed: " + result.toString() + ", model: "
                           + model);
    }

    /**
     * Replays the pending stages until the target stage is no longer DONE.
     */
    public void runStages() {
        // Each pass ends stages back to the requested one, advances that stage's counter and
        // enters stages again. A START handler that makes a new request causes another pass.
        do {
            unwindStages();

            // SESSION has no counter, and advanceStage would throw on it.
            if (model.getStage() != Stage.SESSION) {
                advanceStage();
                onComplete();
            }
            
        } while (model.getTargetStage() != Stage.DONE);
        
    }

    protected void enterStages() {
        PublicModel publicModel = model.getPublicModel();
        
        // Enter stages, up to the final stage.
        Stage stage = publicModel.getStage();
        // A do-while, so the current stage gets its START before the loop checks for DONE or a
        // request.
        do {
            publicModel.setStage(stage);
            applyTransition(Transition.START);
            stage = stage.next();
        } while (stage != Stage.DONE && model.getTargetStage() == Stage.DONE);
    }

    @Override
    public MoveResult makeMove(int seat, Move move) {
        // Moves are accepted only in the MOVE stage; otherwise an IllegalStateException is thrown.
        if (model.getStage() != Stage.MOVE) {
            throw new IllegalStateException("Stage: " + model.getStage());
        }
        MoveSource source = game.getMoveSource();
        MoveResult moveResult = move.execute(seat, source);

        if (moveResult.isSucceeded()) {
            // The processor checks the move against the move source again before applying it.
            moveResult = game.processMove(seat, move);
        } else {
            onMoveRejected(seat, move, moveResult);
        }

        // Rejected moves are recorded too, with their failed result, in the mover's private model.
        recordMove(new PlayerMove(seat, move, moveResult));

        // Move may have ended the game, sync it to the model.
        runStages();
        return moveResult;
    }

    protected void advanceStage() {
        PublicModel pm = model.getPublicModel();
        StageCounter counter = pm.getStageCounter();
        // Bumps the counter for the current stage and zeroes every one below it. With counts match
        // 1, game 3, round 2, turn 5, move 4, a ROUND advance gives round 3, turn 0, move 0, and
        // keeps match and game.
        switch (pm.getStage()) {
            case MATCH:
                counter.setMatchCount(counter.getMatchCount() + 1);
                counter.setGameCount(0);
                counter.setRoundCount(0);
                counter.setTurnCount(0);
                counter.setMoveCount(0);
                break;
            case GAME:
                counter.setGameCount(counter.getGameCount() + 1);
                counter.setRoundCount(0);
                counter.setTurnCount(0);
                counter.setMoveCount(0);
                break;
            case ROUND:
                counter.setRoundCount(counter.getRoundCount() + 1);
                counter.setTurnCount(0);
                counter.setMoveCount(0);
                break;
            case TURN:
                counter.setTurnCount(counter.getTurnCount() + 1);
                counter.setMoveCount(0);
                break;
            case MOVE:
                counter.setMoveCount(counter.getMoveCount() + 1);
                break;
            // Stages other than these five, such as SESSION, have no counter and throw.
            default:
                throw new RuntimeException("Illegal 'next' " + pm.getStage());
        }

        enterStages();

    }

}
