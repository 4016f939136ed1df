/*
 * Adapts one seat of a GameMatch to the session API. applyMove submits a move for that seat,
 * onStart continues the seat and onEnd resumes it, and each request is queued on the match's
 * executor. The seat is the player index given at construction.
 */
package org.fenrenex.game.match;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.move.Move;
import org.fenrenex.game.control.session.AbstractGameSession;

public class SeatController extends AbstractGameSession {

    private final GameMatch match;

    public SeatController(GameMatch match, GameModel<?, ?, ?> model,
            int playerIndex) {
        super(model, playerIndex);
        this.match = match;
    }

    @Override
    public int getSeat() {
        return getPlayerIndex();
    }

    @Override
    public void applyMove(Move move) {
        match.submitMove(getSeat(), move);
    }

    @Override
    public void onEnd() {
        match.resumeSeat(getSeat());
    }

    @Override
    public void onStart() {
        match.continueGame(getSeat());
    }
}
