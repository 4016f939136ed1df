package org.fenrenex.game.session;

import org.fenrenex.game.move.Move;
import org.fenrenex.game.view.GameView;

/**
 * A view that also produces the moves its driver submits on each stage change.
 */
public interface MoveSource extends GameView {
	/**
	 * Returns the next move to submit.
	 */
	Move nextMove();
}
