package org.fenrenex.game.match;

import org.fenrenex.game.model.GameModel;
import org.fenrenex.game.control.session.SessionHandler;

/**
 * Server-side view of a single seat of a match.
 * 
 *
 */
public interface SeatView extends SessionHandler {

    /**
     * Model and seat index this seat session works on.
     */
    GameModel<?, ?, ?> getModel();

    int getSeat();

    int getPlayerIndex();

}
