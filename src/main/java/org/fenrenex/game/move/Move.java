package org.fenrenex.game.move;

import java.io.Serializable;

/**
 * A move executed by a player.
 * 
 */
public interface Move extends Serializable {

    /**
     * Executes the move.
     * 
     * @param seat The index of the player who executes the move.
     * @param visitor The target that applies, checks or shows the move.
     * @return The result after the move has been executed.
     */
    public MoveResult execute(int seat, MoveVisitor visitor);

}
