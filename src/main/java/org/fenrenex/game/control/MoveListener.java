/*
 * Callback that a model calls with each player move once registered.
 */
package org.fenrenex.game.control;

import org.fenrenex.game.move.PlayerMove;

public interface MoveListener
{
    public void onMove(PlayerMove move);
}
