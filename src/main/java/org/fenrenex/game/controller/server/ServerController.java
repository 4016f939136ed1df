package org.fenrenex.game.controller.server;

import org.fenrenex.game.PlayerInfo;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.move.MoveResult;
import org.fenrenex.game.option.PlayerOptions;
import org.fenrenex.util.Disposable;

public interface ServerController extends Disposable {

    /**
     * Re-checks whether all seats are taken and activates or deactivates the game accordingly.
     */
    void update();

    int findSeat(PlayerInfo player, PlayerOptions options);

    /**
     * Passes the session request on to the game processor.
     */
    void startSession();

    /**
     * The move is applied for the given seat, and the result reports whether it succeeded.
     */
    MoveResult makeMove(int seat, Move move);
    
}
