package org.fenrenex.game.controller.server;

import org.fenrenex.game.GameProcessor;
import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.lifecycle.StageTracker;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.model.PrivateModel;
import org.fenrenex.game.model.PublicModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.table.TableModel;

/**
 * Controller implementation that waits for human players to be ready and can suspend absent
 * players.
 * 
 * @see GameProcessor#isRestartable()
 *
 */
public abstract class SuspendingServerController
        <G extends GameProcessor<M>, M extends GameModel<?, ?, ?>>
        extends BaseServerController<G, M>
        implements SuspendableServerController {

    /**
     * Number of players still required to tell us that they're ready.
     */
    private int pendingCount;

    /**
     * Indicates which players are ready.
     */
    private final boolean[] readyFlags;

    /**
     * Flags for whether player has been suspended.
     */
    private final boolean[] suspended;

    /**
     * The stage at which we start waiting for players to join in again.
     */
    private final Stage startStage;

    public SuspendingServerController(G game) {
        super(game);
        // The tracker's registration is not kept, so dispose does not cancel it.
        getModel().getPublicModel().registerStageListener(new StageTracker(SuspendableServerController.class.getSimpleName()));
        int count = getPlayerCount();
        this.readyFlags = new boolean[count];
        this.suspended = new boolean[count];
        this.startStage = Stage.GAME;
    }

    /**
     * Waits until players have indicated they are ready, and only then do we start/resume the game.
     * 
     * @return true if waiting for players
     */
    private boolean waitingForPlayers() {
        if (pendingCount > 0) {
            // Still collecting players for a game, so cannot run it.
            return true;
        }

        M model = getModel();
        Stage currentStage = model.getStage();

        if (currentStage.compareTo(startStage) <= 0) {
            collectReady();
            // We will now wait for players to explicitly signal that they're ready. Robots are
            // ready already, so a table of robots alone does not wait.
            return pendingCount > 0;
        }

        return false;
    }

    /**
     * Marks robots as ready and counts the human players that still need to declare themselves
     * ready.
     */
    private void collectReady() {
        M model = getModel();
        TableModel table = model.getPublicModel().getTableModel();
        int playerCount = getPlayerCount();
        pendingCount = 0;
        for (int i = 0; i < playerCount; i++) {
            PlayerInfo player = table.getPlayerInfo(i);
            if (player.isRobot()) {
                readyFlags[i] = true;
            } else {
                readyFlags[i] = false;
                pendingCount++;
            }
        }
        model.beginStage();
    }

    /**
     * Suspends every non-robot seat; resumePlayer undoes this one seat at a time.
     */
    private void suspendAbsent() {
        int playerCount = getPlayerCount();
        for (int i = 0; i < playerCount; i++) {
            PlayerInfo player = getModel().getPublicModel().getTableModel().getPlayerInfo(i);
            if (!player.isRobot()) {
                suspendPlayer(i);
            }
        }
    }

    protected void setSuspended(int seat, boolean suspended) {
        this.suspended[seat] = suspended;
    }

    @Override
    public void resumePlayer(int seat) {
        setSuspended(seat, false);
        PrivateModel privateModel = getModel().getPrivateModel(seat);
        privateModel.getLifecycle().stop();
    }

    protected void suspendPlayer(int seat) {
        PrivateModel privateModel = getModel().getPrivateModel(seat);
        privateModel.getLifecycle().start();
        suspended[seat] = true;
    }

    @Override
    protected void activate(PublicModel publicModel) {
        super.activate(publicModel);

        // Starts collecting ready signals when the game is at or before the start stage.
        waitingForPlayers();
    }

    @Override
    public MoveResult makeMove(int seat, Move move) {
        // A suspended seat gets null instead of a MoveResult, so callers must handle null.
        if (suspended[seat]) {
            System.err.println("WARN: ignoring move " + move + " because player " + seat + " suspended.");
            return null;
        }
        return super.makeMove(seat, move);
    }

    @Override
    public void markReady(int seat) {
        if (!readyFlags[seat]) {
            readyFlags[seat] = true;
            // The last ready signal uses the base advanceStage directly, skipping the wait check
            // that would otherwise start a new collection.
            if (--pendingCount == 0) {
                super.advanceStage();
                M model = getModel();
                if (model.getTargetStage() != Stage.DONE) {
                    runStages();  
                }
                model.endStage();
                this.onComplete();
            }
        }
    }

    /**
     * Runs only when players are not being collected. Humans are suspended first when the game is
     * restartable.
     */
    @Override
    protected void advanceStage() {
        // Don't advance before we've collected players.
        if (!waitingForPlayers()) {
            GameProcessor<?> controller = getGame();
            if (controller.isRestartable()) {
                suspendAbsent();
            }
            super.advanceStage();
        }
    }
}
