package org.fenrenex.game.move;

/**
 * Memorizes a move.
 */
public interface MoveRecorder {

    /**
     * seat is the index of the player whose move and result are recorded.
     */
    void recordMove(int seat, Move move, MoveResult result);
    
}
