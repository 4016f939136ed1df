package org.fenrenex.game.control.session;

import org.fenrenex.game.move.MoveResult;

/**
 * Interface to be implemented by all components that needs to observe a game
 * session. 
 * 
 */
public interface MoveObserver
{
    /**
     * Receives the result of a move.
     */
    public void onMove(MoveResult result);
    
    /**
     * Fired when a move is submitted, before it is applied.
     */
    public void onMoveEnd();
}
