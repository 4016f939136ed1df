package org.fenrenex.game.move;

/**
 * The result of a move.
 * 
 */
public interface MoveResult {

    /**
     * Success answer that is always the same.
     */
    public final static MoveResult SUCCEEDED = new MoveSucceeded();

    /**
     * Did the move succeed?
     */
    public boolean isSucceeded();

}
