package org.fenrenex.game;

import org.fenrenex.game.lifecycle.Stage;
import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Disposable;

/**
 * Implements the logic and the rules of a game, accepting game moves
 * and updating the model accordingly.
 */
public interface GameProcessor<M extends GameModel<?, ?, ?>> extends Disposable {

    /**
     * Processes a move for the given seat.
     */
    MoveResult processMove(int seat, Move move);

    /**
     * Moves are checked against this before processMove applies them.
     */
    MoveSource getMoveSource();
    
    /**
     * Sets the target stage to DONE, which means no further stage is requested.
     */
    void markDone();

    M getModel();

    /**
     * The stage currently requested by the processor; server controllers compare it with the
     * public stage.
     */
    Stage getStage();
    
    /**
     * Finds a seat for the player.
     */
    int findSeat(PlayerInfo player, PlayerOptions options);

    /**
     * Requests the session stage as the next target.
     */
    void startSession();

    /**
     * Indicates whether this game is restartable/suspendable.
     */
    boolean isRestartable();

}
