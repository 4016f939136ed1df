package org.fenrenex.game.move;

import java.io.Serializable;

import org.fenrenex.game.model.GameModel;

/**
 * A move executed by a player.
 * 
 */
public interface Move extends Serializable {

    /**
     * Executes the move.
     * 
     * @param seat The index of the player who executes the move.
     * @param model The game model.
     * @return The result after the move has been executed.
     */
    public MoveResult execute(int seat, GameModel model);

}
